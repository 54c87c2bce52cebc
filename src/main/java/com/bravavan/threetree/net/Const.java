/*
 * Collects server locations, relative endpoint paths for each server action, key names for stored
 * user data, and several mutable static fields shared across the app. Each endpoint path starts
 * with a version segment and ends in .htm. AsynHttpRequest matches CHECK_PHONE_URL against the
 * full request URL by substring and hands that call the raw JSON envelope. isFresh is the only
 * field the request layer reads and writes: while it is true doPost skips its progress dialog, and
 * the first response or error sets it back to false. The coordinates and province lists are plain
 * static state with no synchronization.
 */
package com.bravavan.threetree.net;

import com.bravavan.threetree.response.GetCityResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so the class is used without instances; the final String fields are
 * compile-time constants and are inlined into the classes that use them.
 */
public class Const {
	/**
	 * Separate from AsynHttpRequest.DEBUG, which is the flag that controls stack-trace printing in
	 * the request callbacks.
	 */
	public static final boolean DEBUG=true;
	/**主站*/
	public static final String BASE_URL="https://api.shop.example/jsy/api";
	/**
	 * Contains only a host root, without the API path segment that BASE_URL carries, and it uses a
	 * different scheme from BASE_URL.
	 */
	public static final String IMAGE_URL="http://api.shop.example";
	/**登录接口**/
	public static final String LOGIN_URL = "/v1/user/login.htm";
	/**用手机号码查询是否注册**/
	public static final String CHECK_PHONE_URL = "/v1/user/judge.htm";
	/**获验证码接口**/
	public static final String GET_CODE_URL = "/v1/user/getCode.htm";
	/**用户注册**/
	public static final String REGIST_URL = "/v1/user/reg.htm";
	/**重置密码**/
	public static final String RESET_PWD_URL = "/v1/user/backPw.htm";

	/**获取个人账户资料**/
	public static final String GET_USER_INFO_URL = "/v1/user/showInfo.htm";
	/**设置用户信息**/
	public static final String UPDATE_USER_INFO_URL = "/v1/user/modifyINfo.htm";
	/**上传头像**/
	public static final String UPLOAD_PIC_URL = "/v1/user/upload.htm";
	/**获取积分的兑换比例及消费者等级积分的对照**/
	public static final String GET_SCORES_URL = "/v1/user/getIntegral.htm";
	/**提交使用积分**/
	public static final String USE_SCORE_URL = "/v1/user/useIntegal.htm";
	/**获取积分明细列表**/
	public static final String GET_SCORE_DETAILS_LIST_URL = "/v1/user/getIntegralDetail.htm";

	/**获取解锁记录**/
	public static final String GET_UNLOCK_DETAILS_LIST_URL = "/v1/user/getUnlockRecord.htm";
	/**获取全部商户档案**/
	public static final String GET_STORES_LIST_URL = "/v1/user/storeMes.htm";
	/**获取我的朋友列表**/
	public static final String GET_FRIEND_LIST_URL = "/v1/user/myFriends.htm";
	/**获取我的提现列表**/
	public static final String GET_ORDER_LIST_URL = "/v1/user/getIntegralOrder.htm";
	/**申请提现 **/
	public static final String GET_ENCASHMENT_URL = "/v1/user/withDraw.htm";
	/**获取消费者转账帐户历史记录**/
	public static final String GET_HISTORY_LIST_URL = "/v1/user/moneyRecord.htm";
	/**获取消费账户流动资金明细**/
	public static final String GET_MONEY_MANAGE_LIST_URL = "/v1/user/moneyMag.htm";
	/**提交反馈意见**/
	public static final String FEEDBACK_URL = "/v1/user/suggest.htm";

	/**提交下买单订单**/
	public static final String BUY_ORDER_URL = "/v3/user/buyOrder.htm";
	/**提交下定单请求**/
	public static final String SUBMIT_ORDER = "/v4/user/submitOrder.htm";
	/**上传身份证及个人头像**/
	public static final String UPLOAD_ID_URL = "/v3/user/uploadCertify.htm";
	/**绑定推送服务**/
	public static final String BIND_DEVICE = "/v3/user/pushMsg.htm";
	/**查看全部商户**/
	public static final String GET_HOME_STORE_LIST_URL = "/v3/user/queryStores.htm";
	/**查看全部商品及优惠券**/
	public static final String GET_HOME_GOODS_LIST_URL = "/v2/user/getHomeGoods.htm";
	/**查看全部分类信息**/
	public static final String GET_TYPE_LIST_URL = "/v2/user/showAllCat.htm";
	/**查看商户详情**/
	public static final String GET_STORE_DETAILS_URL = "/v3/user/queryStoresDetail.htm";
	/**查找商户所有商品**/
	public static final String GET_STORE_GOODS_LIST_URL = "/v3/user/queryStoresGoodsList.htm";
	/**查看商品列表**/
	public static final String GET_GOODS_LIST_URL = "/v2/user/showGoodsList.htm";
	/**查看商品详情**/
	public static final String GET_DETAILS_URL = "/v2/user/showGoodsDetail.htm";
	/**查看搜索结果**/
	public static final String GET_SEARCH_RESULT_URL = "/v2/user/searchGoods.htm";
	/**查看购物车列表**/
	public static final String GET_CAR_LIST_URL = "/v2/user/queryCartList.htm";
	/**
	 * Paths with the same action name under different version segments are different endpoints;
	 * for example, SUBMIT_ORDER (v4), SUBMIT_ORDER_URL (v2) and SUBMIT_COUPON_ORDER_URL (v5) all
	 * end in submitOrder.htm. GET_QUAN_USE_LIST_URL and GET_V_RECORD_URL hold the identical path.
	 */
	public static final String GET_COLLECTION_URL = "/v2/user/queryCollection.htm";
	/**添加到收藏**/
	public static final String ADD_TO_COLLECTION_URL = "/v2/user/addCollection.htm";
	/**检查是否已经收藏**/
	public static final String CHECK_COLLECTION_URL = "/v2/user/whetherCollect.htm";
	/**添加到购物车**/
	public static final String ADD_TO_CAR_URL = "/v2/user/addShopCart.htm";
	/**删除购物车中的东西**/
	public static final String DELETE_FROM_CAR_URL = "/v2/user/delCartList.htm";
	/**修改购物车内数量**/
	public static final String EDIT_CAR_NUM_URL = "/v2/user/cartNumberEdit.htm";
	/**获取收获地址**/
	public static final String GET_ADDR_LIST_URL = "/v2/user/queryAddressList.htm";
	/**获取收获县**/
	public static final String GET_CITY_LIST_URL = "/v2/user/address.htm";
	/**设置默认收货地址**/
	public static final String SET_ADDR_DEFAULT_URL = "/v2/user/magShippingAddress.htm";
	/**提交订单**/
	public static final String SUBMIT_ORDER_URL = "/v2/user/submitOrder.htm";
	/**提交支付**/
	public static final String SUBMIT_PAY_URL = "/v2/user/payMoney.htm";
	/**购买记录列表**/
	public static final String GET_ORDER_DETAILS_URL = "/v2/user/queryOrderDetails.htm";
	/**购物订单列表**/
	public static final String GET_MARKET_ORDER_URL = "/v2/user/queryOrderList.htm";
	/**修改订单状态**/
	public static final String UPDATE_ORDER_STATUS_URL = "/v2/user/modifyOrderStatus.htm";
	/**获取所有的红包解锁记录**/
	public static final String GET_QUAN_UNLOCK_LIST_URL = "/v2/user/vouchFrecord.htm";
	/**获取所有的红包资金明细**/
	public static final String GET_QUAN_ACCOUNT_URL = "/v2/user/getVouchers.htm";
	/**获取红包订单列表**/
	public static final String GET_QUAN_ORDER_LIST_URL = "/v2/user/getVouchOrder.htm";
	/**获取红包使用列表**/
	public static final String GET_QUAN_USE_LIST_URL = "/v2/user/showVRecords.htm";
	/** 获取子商城我的奖励列表 **/
	public static final String GET_MY_REWARD_LIST_URL = "/v3/user/queryPrize.htm";
	/** 检查更新 **/
	public static final String UPDATE_VERSION_URL = "/v2/user/downloadUrl.htm";
	/** 取消出售订单 **/
	public static final String CANCEL_SALE_ORDER_URL = "/v3/user/cancelOrder.htm";
	/** 删除订单 **/
	public static final String DELETE_ORDER_URL = "/v3/user/delOrder.htm";
	/** 获取出售订单列表 **/
	public static final String GET_DEAL_LIST_URL = "/v3/user/showOnsaleOrder.htm";
	/** 查看我出售的物品 **/
	public static final String SALE_ORDER_URL = "/v3/user/sellOrder.htm";
	/** 获取店铺我的买单记录 **/
	public static final String GET_BUY_ORDER_LIST_URL = "/v1/user/storeOrder.htm";
	/** 获取交易记录 **/
	public static final String GET_DEAL_ORDER_LIST_URL = "/v3/user/checkMyOrderRecord.htm";
	/**获取优惠卷列表**/
	public static final String GET_COUPON_LIST = "/v5/user/couponList.htm";
	/**获取我的优惠卷列表**/
	public static final String GET_MY_COUPON_LIST = "/v5/user/myDiscoupons.htm";
	/**提交下优惠卷订单**/
	public static final String SUBMIT_COUPON_ORDER_URL = "/v5/user/submitOrder.htm";
    /**提交下优惠卷支付**/
	public static final String SUBMIT_COUPON_PAY_URL = "/v5/user/payMoney.htm";
	/**计算邮费**/
	public static final String GET_SEND_MONEY_URL = "/v2/user/calFee.htm";
	/** 查看我的使用卷列表 **/
	public static final String GET_V_RECORD_URL = "/v2/user/showVRecords.htm";
	/**获取商户列表**/
	public static final String GET_HOME_MERCHANT_LIST = "/v4/user/mainShops.htm";
	/**服务列表**/
	public static final String HOME_TYPE_LIST = "/v4/user/serveList.htm";
	/**通过tID获取商户列表**/
	public static final String GET_MERCHANT_LIST_BY_TID = "/v4/user/shopsList.htm";
	/**通过关键字查找商户**/
	public static final String SEARCH_MERCHANT_LIST_BY_KEYWORD = "/v4/user/searchShops.htm";
	/**获取商户详情**/
	public static final String GET_MERCHANT_DETAILS = "/v4/user/shopsDetail.htm";
	/**消费**/
	public static final String PAY_MONEY = "/v4/user/payMoney.htm";
	/**获取全部分类**/
	public static final String GET_ALL_TYPE_LIST_URL = "/v3/user/getCategary.htm";
	/**获取服务订单列表**/
	public static final String GET_SPEND_ORDER_LIST = "/v4/user/serveOrder.htm";


	/**是否刷新**/
	public static boolean isFresh=false;
	/**存储用的key**/
	public static final String USER_ID = "user_id";
	/**
	 * These are key names under which values are stored, not the values themselves; renaming one
	 * leaves data saved under the old name unreachable.
	 */
	public static final String TOKEN = "token";
	/**
	 * Stored under its own key alongside USER_ID and TOKEN; like them, it is only a name, not the
	 * stored value.
	 */
	public static final String CHANNELID="channel_id";

	/**和地图相关的**/
	public static double LAT=0.00d;//纬度
	/**
	 * LAT and LON start at 0.0, so code that reads them before they are assigned gets the point
	 * 0,0 rather than an error.
	 */
	public static double LON=0.00d;;//经度

	/**地址选择用**/
	public static List<GetCityResponse> provinceList=new ArrayList<GetCityResponse>();
	/**
	 * Each list is a separate mutable instance shared app-wide and starts empty; clearing or
	 * filling one does not affect the others.
	 */
	public static List<GetCityResponse> selectProvinceList=new ArrayList<GetCityResponse>();
	public static List<GetCityResponse> selectProvinceList2=new ArrayList<GetCityResponse>();

	/**第一次进入登录**/
	public static final String FIRST="first";
}

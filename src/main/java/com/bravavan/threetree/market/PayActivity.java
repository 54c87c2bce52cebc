/*
 * Runs the checkout screen for one order: it splits the bill between account balance, points,
 * vouchers and love coupons, and sends any remainder to Alipay. On create, the user's balances are
 * loaded first, and then the order total. Checkbox and text-watcher callbacks keep the deduction
 * labels, the "balance can cover" text and the Alipay row's visibility in line with what is ticked
 * and typed. Submitting posts the chosen amounts to the pay endpoint. If an Alipay remainder is
 * left, the SDK runs on a worker thread and reports back through a Handler, which closes the
 * screen with RESULT_OK on success.
 */
package com.bravavan.threetree.market;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.alipay.PayResult;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetOrderDetailsResponse;
import com.bravavan.threetree.response.GetUserInfoResponse;
import com.bravavan.threetree.response.PayMoneyResponse;
import com.bravavan.threetree.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own checkbox listener, and through BaseActivity its own click listener.
 * Every state change is therefore routed through onCheckedChanged and onClick below.
 */
public class PayActivity extends BaseActivity implements
						CompoundButton.OnCheckedChangeListener {
	
	private TextView tvGoodsAmount;		//商品总金额
	private TextView tvSendAmount;		//配送费用
	private TextView tvMyMoney;			//余额
	private TextView tvTotalAmount;		//总金额
	private TextView tvLeft;
	private LinearLayout llayoutScore;		//积分布局
	private LinearLayout llayoutQuan;		//普通卷
	private LinearLayout llayoutLove;		//爱心卷
	private LinearLayout llayoutAlipay;		//支付宝
	private CheckBox cbScore;				//积分
	private CheckBox cbQuan;				//普通卷
	private CheckBox cbLove;				//爱心卷
	private CheckBox cbAlipay;				//支付宝
	private EditText etScore;
	private EditText etQuan;
	private EditText etLove;
	private TextView tvScore;
	private TextView tvQuan;
	private TextView tvLove;
	private TextView tvAlipay;
	private String prop;		//0 现金券 1 爱心券 2普通券
	private String orderId;
	/**
	 * Order total, goods plus shipping, set only when getOrderDetails succeeds. Until then it
	 * stays 0, so every "covers the total" comparison is true.
	 */
	private double amount;		//金额
	/**
	 * Last score text accepted by fillScoreData, or "" after the watcher rejects input.
	 * onCheckedChanged reads it only while cbScore is ticked.
	 */
	private String scoreInputStr;
	private String quanInputStr;
	/**
	 * Recomputed only by fillAlipayData and reset to 0 when the Alipay box is unticked. submitPay
	 * uses it to choose TYPE and whether to start the SDK.
	 */
	private double alipayAmount = 0;	//alipay的支付金额
	
	/**
	 * Balances from getUserInfo, each parsed back from Utils.formatDouble1 text. myQuan comes from
	 * the response's frozen_money field.
	 */
	private double myMoney;
	private double myScore;
	private double myQuan;
	private double myLove;
	
	/** 用于支付宝回调 */
	private static final int SDK_PAY_FLAG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_pay);

		// findViewsInit must run first: it reads prop and binds the views that the network
		// callbacks started by getUserInfo write into.
		findViewsInit();
		getUserInfo();
	}
	
	private void findViewsInit(){
		setTitles("付款");
		orderId = this.getIntent().getStringExtra("orderId");
		prop = this.getIntent().getStringExtra("prop");
		
		tvGoodsAmount = (TextView) this.findViewById(R.id.tv_pay_goods_amount);
		tvSendAmount = (TextView) this.findViewById(R.id.tv_pay_send_amount);
		tvMyMoney = (TextView) this.findViewById(R.id.tv_pay_my_money);
		tvTotalAmount = (TextView) this.findViewById(R.id.tv_pay_total_amount);
		tvLeft = (TextView) this.findViewById(R.id.tv_pay_left);
		llayoutScore = (LinearLayout) this.findViewById(R.id.llayout_pay_score);
		llayoutQuan = (LinearLayout) this.findViewById(R.id.llayout_pay_quan);
		llayoutLove = (LinearLayout) this.findViewById(R.id.llayout_pay_love);
		llayoutAlipay = (LinearLayout) this.findViewById(R.id.llayout_pay_alipay);
		
		cbScore = (CheckBox) this.findViewById(R.id.cb_pay_score);
		cbQuan = (CheckBox) this.findViewById(R.id.cb_pay_quan);
		cbLove = (CheckBox) this.findViewById(R.id.cb_pay_love);
		cbAlipay = (CheckBox) this.findViewById(R.id.cb_pay_alipay);
		etScore = (EditText) this.findViewById(R.id.et_pay_score);
		etQuan = (EditText) this.findViewById(R.id.et_pay_quan);
		etLove = (EditText) this.findViewById(R.id.et_pay_love);
		tvScore = (TextView) this.findViewById(R.id.tv_pay_score);
		tvQuan = (TextView) this.findViewById(R.id.tv_pay_quan);
		tvLove = (TextView) this.findViewById(R.id.tv_pay_love);
		tvAlipay = (TextView) this.findViewById(R.id.tv_pay_alipay);
		cbScore.setOnCheckedChangeListener(this);
		cbQuan.setOnCheckedChangeListener(this);
		cbLove.setOnCheckedChangeListener(this);
		cbAlipay.setOnCheckedChangeListener(this);
		
		// Clicks reach this class's onClick, which passes them to BaseActivity before handling the
		// submit button.
		this.findViewById(R.id.btn_pay_submit).setOnClickListener(this);

		//显示可以支付的券
		if(prop.equals("0")){
			llayoutScore.setVisibility(View.VISIBLE);
			llayoutQuan.setVisibility(View.VISIBLE);
			llayoutLove.setVisibility(View.GONE);
		}else if(prop.equals("1")){
			llayoutScore.setVisibility(View.GONE);
			llayoutQuan.setVisibility(View.GONE);
			llayoutLove.setVisibility(View.VISIBLE);
		}else if(prop.equals("2")){
			llayoutScore.setVisibility(View.GONE);
			llayoutQuan.setVisibility(View.VISIBLE);
			llayoutLove.setVisibility(View.GONE);
		}
		
		// Fires after every edit. A rejected value unticks the box, and a value within the balance
		// refreshes the label and the Alipay figure.
		etScore.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Input is rejected when it is empty, a lone "." that cannot be parsed, or typed
				// while the box is unticked. Typing into an unticked field therefore keeps showing
				// 0.00.
				if(Utils.isEmpty(str) || ".".equals(str) || !cbScore.isChecked()){
					tvScore.setText("积分抵扣：0.00");
					scoreInputStr = "";
					// If the box was ticked, this triggers onCheckedChanged, which recomputes the
					// Alipay row. The block below sets the visibility again from full balances
					// rather than typed amounts.
					cbScore.setChecked(false);
					
					if(prop.equals("0")){
						if(myMoney+myQuan+myScore >= amount)
							llayoutAlipay.setVisibility(View.GONE);
						else
							llayoutAlipay.setVisibility(View.VISIBLE);
					}else if(prop.equals("1")){
						llayoutAlipay.setVisibility(View.GONE);
					}else if(prop.equals("2")){
						if(myQuan >= amount)
							llayoutAlipay.setVisibility(View.GONE);
						else
							llayoutAlipay.setVisibility(View.VISIBLE);
					}
				}else{
					// The earlier check removed empty and "." input, so the parse here sees at
					// least one other character.
					double scoreInput = Double.valueOf(str);
					if(scoreInput > myScore){
						showToast("您的积分不足");
						cbScore.setChecked(false);
					}else{
						tvScore.setText("积分抵扣："+str);
						// The remainder is refreshed only while Alipay is ticked. Otherwise
						// fillAlipayData runs when that box is ticked.
						if(cbAlipay.isChecked()){
							fillAlipayData();
						}
					}
				}
			}
		});
		etQuan.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if(Utils.isEmpty(str) || ".".equals(str) || !cbQuan.isChecked()){
					tvQuan.setText("券抵扣：0.00");
					quanInputStr = "";
					cbQuan.setChecked(false);
					
					if(prop.equals("0")){
						if(myMoney+myQuan+myScore >= amount)
							llayoutAlipay.setVisibility(View.GONE);
						else
							llayoutAlipay.setVisibility(View.VISIBLE);
					}else if(prop.equals("1")){
						llayoutAlipay.setVisibility(View.GONE);
					}else if(prop.equals("2")){
						if(myQuan >= amount)
							llayoutAlipay.setVisibility(View.GONE);
						else
							llayoutAlipay.setVisibility(View.VISIBLE);
					}
				}else{
					double quanInput = Double.valueOf(str);
					if(quanInput > myQuan){
						showToast("您的普通券不足");
						cbQuan.setChecked(false);
					}else{
						tvQuan.setText("券抵扣："+str);
						if(cbAlipay.isChecked()){
							fillAlipayData();
						}
					}
				}
			}
		});
		etLove.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Love coupons have no shared input field, so rejecting here only unticks the box
				// and resets the label. The Alipay row is not touched.
				if(Utils.isEmpty(str) || ".".equals(str) || !cbLove.isChecked()){
					cbLove.setChecked(false);
					tvLove.setText("爱心券抵扣：0.00");
				}else{
					double loveInput = Double.valueOf(str);
					if(loveInput > myLove){
						showToast("您的爱心券不足");
						cbLove.setChecked(false);
					}else{
						tvLove.setText("爱心券抵扣："+str);
					}
				}
			}
		});
	}
	
	/**
	 * Called only from getUserInfo's success path, so the balances used in the comparisons below
	 * are already set.
	 */
	public void getOrderDetails(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("ORDERCODE", orderId);
		
		AsynHttpRequest.httpPost(pd, this,"https://api.shop.example/jsy/api/v2/user/queryOrderDetails.htm", 
				map, GetOrderDetailsResponse.class, new JsonHttpRepSuccessListener<GetOrderDetailsResponse>() {

					@Override
					public void onRequsetSuccess(GetOrderDetailsResponse obj,String descript) {
						try {
							// The total is rounded through formatDouble1 text and parsed back. For
							// example, goods 88.5 plus shipping 10 gives amount 98.5 for all later
							// comparisons.
							amount = Double.valueOf(Utils.formatDouble1(obj.goods_amount+obj.shipping_fee));
							tvGoodsAmount.setText("商品总价：￥"+ Utils.formatDouble2(obj.goods_amount)+"元");
							tvSendAmount.setText("配送费用：￥"+ Utils.formatDouble2(obj.shipping_fee)+"元");
							tvTotalAmount.setText("合计：￥"+ Utils.formatDouble2(obj.goods_amount+obj.shipping_fee)+"元");
							if(prop.equals("0")){
								// Shows the smaller of balance and total. With myMoney 50 and
								// amount 98.5 it shows 50; with myMoney 120 it shows 98.5.
								tvLeft.setText("余额可抵扣：￥"+((myMoney>=amount)?amount:myMoney)+"元");
								if(myMoney+myQuan+myScore >= amount)
									llayoutAlipay.setVisibility(View.GONE);
								else
									llayoutAlipay.setVisibility(View.VISIBLE);
							}else if(prop.equals("1")){
								tvLeft.setText("");
								llayoutAlipay.setVisibility(View.GONE);
							}else if(prop.equals("2")){
								tvLeft.setText("");
								if(myQuan >= amount)
									llayoutAlipay.setVisibility(View.GONE);
								else
									llayoutAlipay.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						showToast(descript);
					}
		}, new JsonHttpRepFailListener() {
			
			@Override
			public void onError(boolean isNoNet, int httpStatusCode,
					byte[] rawData, Map<String, String> httpHeaders) {
				// The error body is parsed as JSON and its "RESON" string is shown. If there is no
				// body or it fails to parse, only the stack trace is printed.
				if (rawData != null) {
					try {
						showToast(new JSONObject(new String(rawData))
								.getString("RESON"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	protected void getUserInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());

		AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v1/user/showInfo.htm", map,
				GetUserInfoResponse.class,
				new JsonHttpRepSuccessListener<GetUserInfoResponse>() {

					@Override
					public void onRequsetSuccess(GetUserInfoResponse obj,String descript) {
						try {
							// If this success block throws partway, the rest of the balances stay
							// 0 and getOrderDetails is never called.
							myMoney = Double.valueOf(Utils.formatDouble1(obj.user_money));
							myScore = Double.valueOf(Utils.formatDouble1(obj.integral));
							myQuan = Double.valueOf(Utils.formatDouble1(obj.frozen_money));
							myLove = Double.valueOf(Utils.formatDouble1(obj.love_coupons));
							
							if(prop.equals("0")){
								tvMyMoney.setText("可用余额："+Utils.formatDouble1(obj.user_money)
										+"\n可用积分："+Utils.formatDouble1(obj.integral)
										+"\n券："+Utils.formatDouble1(obj.frozen_money));
							}else if(prop.equals("1")){
								tvMyMoney.setText("爱心券："+Utils.formatDouble1(obj.love_coupons));
							}else if(prop.equals("2")){
								tvMyMoney.setText("券："+Utils.formatDouble1(obj.frozen_money));
							}
							
							// The order request is chained here so the total is compared against
							// balances already received, not the defaults of 0.
							getOrderDetails();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						if (rawData != null) {
							try {
								showToast(new JSONObject(new String(rawData))
										.getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

	}
	
	/**
	 * Runs when the score box becomes ticked. It stores the accepted text in scoreInputStr, or
	 * unticks the box, which re-enters onCheckedChanged with isChecked false.
	 */
	private void fillScoreData(){
		scoreInputStr = etScore.getText().toString();
		if(Utils.isEmpty(scoreInputStr) || ".".equals(scoreInputStr)){
			showToast("请输入抵扣积分");
			cbScore.setChecked(false);
		}else{
			double scoreInput = Double.valueOf(scoreInputStr);
			// A value equal to the balance is allowed; only values strictly greater are refused.
			if(scoreInput > myScore){
				showToast("您的积分不足");
				cbScore.setChecked(false);
			}else{
				tvScore.setText("积分抵扣："+scoreInputStr);
			}
		}
	}
	
	/**
	 * Same flow as fillScoreData, checked against myQuan and stored in quanInputStr.
	 */
	private void fillQuanData(){
		quanInputStr = etQuan.getText().toString();
		if(Utils.isEmpty(quanInputStr) || ".".equals(quanInputStr)){
			showToast("请输入抵扣券");
			cbQuan.setChecked(false);
		}else{
			double quanInput = Double.valueOf(quanInputStr);
			if(quanInput > myQuan){
				showToast("您的普通券不足");
				cbQuan.setChecked(false);
			}else{
				tvQuan.setText("券抵扣："+quanInputStr);
			}
		}
	}
	
	/**
	 * The love amount is kept in a local only; submitPay reads etLove again itself.
	 */
	private void fillLoveData(){
		String loveInputStr = etLove.getText().toString();
		if(Utils.isEmpty(loveInputStr) || ".".equals(loveInputStr)){
			showToast("请输入抵扣爱心券");
			cbLove.setChecked(false);
		}else{
			double loveInput = Double.valueOf(loveInputStr);
			if(loveInput > myLove){
				showToast("您的爱心券不足");
				cbLove.setChecked(false);
			}else{
				tvLove.setText("爱心券抵扣："+loveInputStr);
			}
		}
	}
	/**
	 * Returns true when the ticked deductions cover the order. prop "1" and any other value fall
	 * through with true.
	 */
	private boolean checkAmountShowAlipay(){
		boolean r = true;
			if(prop.equals("0")){
				// Unlike the watchers, this does not screen out a lone "."; empty text or an
				// unticked box counts as 0.
				String quanStr = etQuan.getText().toString();
				if(Utils.isEmpty(quanStr) || !cbQuan.isChecked()){
					quanStr = "0";
				} 
					double quanDouble = Double.valueOf(quanStr);

				String scoreStr = etScore.getText().toString();
				if(Utils.isEmpty(scoreStr) || !cbScore.isChecked()){
					scoreStr = "0";
				} 
					double scoreDouble = Double.valueOf(scoreStr);
					
				// Example: myMoney 40, quan 20, score 30, amount 100 gives 90 < 100, so the result
				// is false and the caller shows the Alipay row.
				r = myMoney+quanDouble+scoreDouble >= amount?true:false;
			}else if(prop.equals("2")){
				String quanStr = etQuan.getText().toString();
				if(Utils.isEmpty(quanStr) || !cbQuan.isChecked()){
					quanStr = "0";
				} 
					double quanDouble = Double.valueOf(quanStr);
					
				// For prop "2" only the typed voucher amount counts; the account balance is not
				// added.
				r = quanDouble >= amount?true:false;
			}
		
		return r;
	}
	
	//计算需要alipay的金额
	private void fillAlipayData(){
		// For prop "1" nothing is recalculated, so the label shows whatever alipayAmount already
		// holds.
		if(prop.equals("0")){
			String quanStr = etQuan.getText().toString();
			if(Utils.isEmpty(quanStr) || !cbQuan.isChecked()){
				quanStr = "0";
			} 
				double quanDouble = Double.valueOf(quanStr);

			String scoreStr = etScore.getText().toString();
			if(Utils.isEmpty(scoreStr) || !cbScore.isChecked()){
				scoreStr = "0";
			} 
				double scoreDouble = Double.valueOf(scoreStr);
				
			// Example: amount 100, quan 20, score 30, myMoney 40 gives max(10, 0) = 10. If the
			// deductions exceed the total, the max keeps the remainder at 0.
			alipayAmount = Double.valueOf(Utils.formatDouble1(Math.max(amount-quanDouble-scoreDouble-myMoney, 0)));
		}else if(prop.equals("2")){
			String quanStr = etQuan.getText().toString();
			if(Utils.isEmpty(quanStr) || !cbQuan.isChecked()){
				quanStr = "0";
			} 
			double quanDouble = Double.valueOf(quanStr);

				// Example: amount 98.5 with 50 typed in vouchers gives 48.5 to pay by Alipay.
				alipayAmount = Double.valueOf(Utils.formatDouble1(Math.max(amount-quanDouble, 0)));
		}
		
		// Shows the double as Java prints it (such as 10.0), not through formatDouble2.
		tvAlipay.setText("您还需支付"+alipayAmount+"元");
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The score and voucher branches differ only in which fill method and label they use. Both
		// update the Alipay row from typed amounts, then refresh the remainder if Alipay is
		// ticked.
		if(buttonView == cbScore){
			if(isChecked){
				fillScoreData();
			}else{
				tvScore.setText("积分抵扣：0.00");
			}
			
			if(!checkAmountShowAlipay()){
				llayoutAlipay.setVisibility(View.VISIBLE);
			}else{
				llayoutAlipay.setVisibility(View.GONE);
			}
			
			if(cbAlipay.isChecked()){
				fillAlipayData();
			}
		}else if(buttonView == cbQuan){
			if(isChecked){
				fillQuanData();
			}else{
				tvQuan.setText("券抵扣：0.00");
			}
			if(!checkAmountShowAlipay()){
				llayoutAlipay.setVisibility(View.VISIBLE);
			}else{
				llayoutAlipay.setVisibility(View.GONE);
			}
			
			if(cbAlipay.isChecked()){
				fillAlipayData();
			}
			
		}else if(buttonView == cbLove){
			// The love branch does not change the Alipay row's visibility; that is only hidden for
			// prop "1" elsewhere.
			if(isChecked){
				fillLoveData();
			}else{
				tvLove.setText("爱心券抵扣：0.00");
			}
			
			if(cbAlipay.isChecked()){
				fillAlipayData();
			}
		}else if(buttonView == cbAlipay){
			// Unticking Alipay zeroes the amount so submitPay sends TYPE "2".
			if(isChecked){
				fillAlipayData();
			}else{
				tvAlipay.setText("您还需支付0.00元");
				alipayAmount = 0;
			}
		}
		
		// Runs after every checkbox change, including changes caused by the fill methods unticking
		// their own box. It recomputes the balance text and the Alipay row from the stored input
		// strings.
		if(prop.equals("0")){
			// The balance text is refreshed only when the balance alone covers the order. Example:
			// amount 100, myMoney 150, score 30 ticked, no vouchers gives "余额可抵扣：￥70.0元".
			if(myMoney>=amount){
				tvLeft.setText("余额可抵扣：￥"
						+((myMoney>=amount)?(amount
								-(Utils.isEmpty(scoreInputStr)?0:(cbScore.isChecked()?Double.valueOf(scoreInputStr):0))
								-(Utils.isEmpty(quanInputStr)?0:(cbQuan.isChecked()?Double.valueOf(quanInputStr):0))
								):myMoney)+"元");
			}
			double quanDouble = 0.0d;
			double scoreDouble = 0.0d;
			if(Utils.isEmpty(quanInputStr) || !cbQuan.isChecked()){
				quanDouble = 0;
			}else{
				quanDouble = Double.valueOf(quanInputStr);
			}
			if(Utils.isEmpty(scoreInputStr) || !cbScore.isChecked()){
				scoreDouble = 0;
			}else{
				scoreDouble = Double.valueOf(scoreInputStr);
			}
			// Same rule as checkAmountShowAlipay, but it uses the stored strings that fill methods
			// accepted rather than the live field text.
			if(quanDouble+scoreDouble+myMoney < amount){
				llayoutAlipay.setVisibility(View.VISIBLE);
			}else{
				llayoutAlipay.setVisibility(View.GONE);
			}
		}else if(prop.equals("1")){
			tvLeft.setText("");
		}else if(prop.equals("2")){
			tvLeft.setText("");
			double quanDouble = 0.0d;
			if(Utils.isEmpty(quanInputStr) || !cbQuan.isChecked()){
				quanDouble = 0;
			}else{
				quanDouble = Double.valueOf(quanInputStr);
			}
			if(quanDouble < amount){
				llayoutAlipay.setVisibility(View.VISIBLE);
			}else{
				llayoutAlipay.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The local strings shadow the fields of the same name and are read directly from the fields
	 * of ticked boxes. Unticked boxes send "0".
	 */
	public void submitPay(){
		String loveInputStr = "0";
		String quanInputStr = "0";
		String scoreInputStr = "0";
		if(cbLove.isChecked()){
			MobclickAgent.onEvent(this, "click_use_love_quan");
			loveInputStr = etLove.getText().toString();
		}
		if(cbQuan.isChecked()){
			MobclickAgent.onEvent(this, "click_use_quan");
			quanInputStr = etQuan.getText().toString();
		}
		if(cbScore.isChecked()){
			MobclickAgent.onEvent(this, "click_use_score");
			scoreInputStr = etScore.getText().toString();
		}
		
		// The remainder is sent only when Alipay is ticked, so a stale value from an earlier tick
		// is not submitted.
		if(!cbAlipay.isChecked()){
			alipayAmount = 0;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("AMOUNT", String.valueOf(alipayAmount));
		map.put("INTEGERAL", scoreInputStr);
		map.put("LCOUPONS", loveInputStr);
		map.put("OPEAR", "1");
		map.put("ORDERCODE", orderId);
		map.put("PROP", prop);
		// A positive remainder sends TYPE "1" and otherwise TYPE "2". The success branch below
		// uses the same test to choose between the SDK and finishing at once.
		map.put("TYPE", (alipayAmount>0?"1":"2"));
		map.put("VOUCHERS", quanInputStr);
		
		AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v2/user/payMoney.htm", map,
				PayMoneyResponse.class,
				new JsonHttpRepSuccessListener<PayMoneyResponse>() {

					@Override
					public void onRequsetSuccess(PayMoneyResponse obj, String descript) {
						try {
							// alipayAmount is read again when the response arrives. The submitted
							// value decides the branch unless the user changes the boxes while the
							// request is pending.
							if(alipayAmount>0){
								alipay(obj);
							}else{
								showToast(descript);
								PayActivity.this.setResult(RESULT_OK);
								PayActivity.this.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						if (rawData != null) {
							try {
								showToast(new JSONObject(new String(rawData))
										.getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

	}
	
	/**
	 * Created in a field initializer during construction, so it is bound to the activity's main
	 * looper. Results posted from the pay thread are handled on the UI thread, where toasts and
	 * finish are allowed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw map returned by payV2 in alipay(), so this unchecked cast
				// matches what the worker sends.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					showToast("支付成功");
					// Success reports RESULT_OK to the caller and closes. Any other status leaves
					// the screen open so the user can retry.
					PayActivity.this.setResult(RESULT_OK);
					PayActivity.this.finish();
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					showToast("支付失败");
				}
				break;
			}
			default:
				
				break;
			}
		};
	};
	
	/**
	 * payV2 blocks until the payment UI returns, which is why it runs off the main thread and
	 * hands its result back through mHandler.
	 */
	private void alipay(final PayMoneyResponse obj){
		final Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PayActivity.this);
				// The order string signed by the server comes from the payMoney response. The
				// second argument asks the SDK to show its loading UI.
				Map<String, String> result = alipay.payV2(obj.data.alipay, true);
				Log.i("msp", result.toString());

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// Tagged with SDK_PAY_FLAG so handleMessage's only real case picks it up.
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	@Override
	public void back(View v) {
		// The title-bar back action asks for confirmation, and closes without setting a result
		// only if the user confirms.
		showAskDialog("确定要放弃支付该订单吗？",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PayActivity.this.finish();
					}
				});
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {// 拦截返回键
		// Returning true for the back key consumes it, so leaving happens only through the dialog.
		// Other keys keep the default handling.
		boolean output = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showAskDialog("确定要放弃支付该订单吗？",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PayActivity.this.finish();
				}
			});
			break;
		default:
			output = super.onKeyDown(keyCode, event);
			break;
		}
		return output;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_pay_submit:
			MobclickAgent.onEvent(this, "click_order_pay"); 
			// For prop "0" and "2", the server is always asked after confirmation, even with
			// nothing ticked. This relies on the Alipay remainder or the balance to pay.
			if(prop.equals("0") || prop.equals("2")){
				showAskDialog("是否确认抵扣", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitPay();
					}
				});
			}else{
				// For prop "1" or an unknown prop, at least one deduction must be ticked before
				// submitPay can run.
				if (cbLove.isChecked() || cbQuan.isChecked() || cbScore.isChecked()) {
					showAskDialog("是否确认抵扣", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							submitPay();
						}
					});
				}else{
					showToast("请选择抵扣方式");
				}
			}
			
			break;
		default:
			break;
		}
	}
	
}

/*
 * Drives the money screens for the default login with Robolectric, and checks both the UI text and
 * the fake server's users and cash_records tables. The on-screen balance is compared with user 1's
 * stored value formatted to two decimals, and the store is read again for every check. A recharge
 * is expected to fail payment and leave the balance alone. A withdrawal lowers the balance and
 * writes a cash record. The last test walks the withdraw form's field checks in order until the
 * server refuses an oversized amount.
 */
package com.bravavan.threetree.mine;

import static com.bravavan.threetree.AppDriver.*;
import static com.bravavan.threetree.mine.MineListsTest.column;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.bravavan.threetree.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    /**
     * Reads user 1's balance straight from the server store on each call, so values taken before
     * and after an action can be compared.
     */
    private static double balance() {
        return server().store.find("users", "id", "1").get("user_money").getAsDouble();
    }

    /**
     * Locale.US keeps the decimal separator a dot whatever the default locale, matching the screen
     * text; e.g. 12.3 becomes "12.30".
     */
    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    @Test
    public void moneyShowsBalanceAndMovementsAndRechargeStaysUnpaid() {
        MoneyManageActivity m = open(login(), R.id.rb_main_mine, R.id.tv_user_center_manage);
        assertTrue(column(m, R.id.xlv_money_manage_list, R.id.tv_adapter_history_key).contains("支付宝充值"));
        assertEquals("余额：" + money(balance()) + "元", text(m, R.id.tv_money_manage_amount));
        // Zero tolerance below proves that the unpaid recharge changed nothing at all.
        double before = balance();
        click(m, R.id.btn_money_manage_in);
        RechargeActivity r = follow();
        click(r, R.id.btn_recharge_submit);
        // An empty amount is rejected before any request, so the toast is checked at once without
        // waiting.
        assertEquals("请输入充值金额", toast());
        type(r, R.id.et_recharge_amount, "50");
        click(r, R.id.btn_recharge_submit);
        waitToast("支付失败");
        assertFalse(r.isFinishing());
        assertEquals(before, balance(), 0);
    }

    @Test
    public void certifiedUserWithdrawsAndTheBalanceGoesDown() {
        MoneyManageActivity m = open(login(), R.id.rb_main_mine, R.id.tv_user_center_manage);
        settle();
        click(m, R.id.btn_money_manage_out);
        EncashmentActivity e = follow();
        // Read once the withdraw screen is open; the screen fills its available amount later,
        // hence the wait that follows.
        double before = balance();
        waitUntil(() -> text(e, R.id.tv_encashment_money).equals("可提现金额：" + money(before) + "元"));
        click(e, R.id.llayout_encashment_bank);
        // Item 9 of the bank chooser is the bank whose name the cash record must carry afterwards.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
        // nanoTime makes the card number unique, so the cash record can be found by account
        // without matching rows from earlier tests.
        String card = "6222" + System.nanoTime();
        type(e, R.id.et_encashment_name, "演示用户");
        type(e, R.id.et_encashment_card, card);
        type(e, R.id.et_encashment_amount, "1.23");
        click(e, R.id.btn_encashment_submit);
        waitUntil(e::isFinishing);
        assertEquals("提现申请已提交，等待审核", toast());
        // The 0.001 tolerance absorbs floating-point error in the subtraction.
        assertEquals(before - 1.23, balance(), 0.001);
        JsonObject rec = server().store.find("cash_records", "account", card);
        assertEquals("中国工商银行", rec.get("bank_name").getAsString());
        assertEquals(1.23, rec.get("money").getAsDouble(), 0);

        // Hands the withdraw screen's result back to the money screen by hand; the money screen
        // should then show the lower balance and list the new withdrawal.
        shadowOf(m).receiveResult(e.getIntent(), shadowOf(e).getResultCode(), null);
        waitUntil(() -> text(m, R.id.tv_money_manage_amount).equals("余额：" + money(before - 1.23) + "元"));
        assertTrue(column(m, R.id.xlv_money_manage_list, R.id.tv_adapter_history_key).contains("提现到中国工商银行"));
    }

    @Test
    public void withdrawChecksEachFieldThenShowsTheServerRefusal() {
        login();
        EncashmentActivity e = start(EncashmentActivity.class);
        // The all button copies the loaded balance into the amount field, so it must not be tapped
        // before the amount text appears.
        waitUntil(() -> text(e, R.id.tv_encashment_money).length() > 0);
        click(e, R.id.tv_encashment_all);
        assertEquals(money(balance()), text(e, R.id.et_encashment_amount));
        // Clears the amount again so that each check can fail in turn: bank, holder name, card
        // number, then amount.
        type(e, R.id.et_encashment_amount, "");
        click(e, R.id.btn_encashment_submit);
        assertEquals("请选择提现银行", toast());
        click(e, R.id.llayout_encashment_bank);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(e, R.id.btn_encashment_submit);
        assertEquals("请输入持卡人姓名", toast());
        type(e, R.id.et_encashment_name, "演示用户");
        click(e, R.id.btn_encashment_submit);
        assertEquals("请输入提现银行卡号", toast());
        type(e, R.id.et_encashment_card, "6222000000000000009");
        click(e, R.id.btn_encashment_submit);
        assertEquals("请输入提现金额", toast());
        // This amount passes every client check and is refused by the server; the screen must stay
        // open.
        type(e, R.id.et_encashment_amount, "99999999");
        click(e, R.id.btn_encashment_submit);
        waitToast("余额不足");
        assertFalse(e.isFinishing());
    }
}

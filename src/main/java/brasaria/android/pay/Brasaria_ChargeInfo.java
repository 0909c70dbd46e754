/*
 * Carries the order id of one payment; the game stores an instance in
 * Brasaria_Entry_Model.mChargeInfo before paying.
 */
package brasaria.android.pay;

/**
 * 一次支付的信息，游戏发起支付时填入 Brasaria_Entry_Model.mChargeInfo
 */
public class Brasaria_ChargeInfo {

	private String orderId;

	public Brasaria_ChargeInfo(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}
}

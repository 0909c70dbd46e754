/*
 * Receives Channel_Spreads results as one varargs array.
 */
package brasaria.android.pay;

/**
 * Channel_Spreads 的结果：result[0] 为命令名，其后为结果码（"0"成功，"1"错误，"2"取消）和数据
 */
public interface Brasaria_SpreadsCallBack {

	void Brasaria_Spreads(String... result);
}

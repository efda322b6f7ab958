package ws.velvelio.rakutabi.classes;

import java.io.Serializable;

/**
 * One night's pricing for a plan. Fields default to null and 0 until set, and the setters do no
 * validation.
 */
public class DailyCharge implements Serializable {

	/**
	 * 宿泊日
	 */
	private String stayDate;

	/**
	 * 宿泊料金
	 */
	private int rakutenCharge;

	/**
	 * プラン総料金
	 */
	private int total;

	/**
	 * 料金タイプ
	 */
	private int chargeFlag;

	/**
	 * @param stayDate セットする stayDate
	 */
	public void setStayDate(String stayDate) {
		this.stayDate = stayDate;
	}

	/**
	 * @return stayDate
	 */
	public String getStayDate() {
		return stayDate;
	}

	/**
	 * @param rakutenCharge セットする rakutenCharge
	 */
	public void setRakutenCharge(int rakutenCharge) {
		this.rakutenCharge = rakutenCharge;
	}

	/**
	 * @return rakutenCharge
	 */
	public int getRakutenCharge() {
		return rakutenCharge;
	}

	/**
	 * @param total セットする total
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * @return total
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * @param chargeFlag セットする chargeFlag
	 */
	public void setChargeFlag(int chargeFlag) {
		this.chargeFlag = chargeFlag;
	}

	/**
	 * @return chargeFlag
	 */
	public int getChargeFlag() {
		return chargeFlag;
	}

}

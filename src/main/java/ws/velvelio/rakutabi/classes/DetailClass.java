/*
 * Holds the code and name of one detail-level area; toString returns the name, which is null until
 * setClassName is called.
 */
package ws.velvelio.rakutabi.classes;

import java.io.Serializable;

public class DetailClass implements Serializable {

	private String mClassCode;
	private String mClassName;

	public void setClassCode(String mClassCode) {
		this.mClassCode = mClassCode;
	}

	public String getClassCode() {
		return mClassCode;
	}

	public void setClassName(String mClassName) {
		this.mClassName = mClassName;
	}

	public String getClassName() {
		return mClassName;
	}

	@Override
	public String toString() {
		return mClassName;
	}
}

/*
 * Wraps every captcha reply from the three API interfaces: a code, error and success flags, and a
 * payload of type T that may arrive as repData or as datas.
 */
package cn.dradavo.mapzone.verification.network;

public class BaseResponse<T> {

	private String code;

	private boolean error;

	private boolean success;

	private T repData;

	private T datas;

	public String getCode() {
		return code;
	}

	public T getDatas() {
		return datas;
	}

	public T getRepData() {
		return repData;
	}

	public boolean isError() {
		return error;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * The parameter is named repCode, but it fills code.
	 */
	public void setCode(String repCode) {
		this.code = repCode;
	}

	public void setDatas(T datas) {
		this.datas = datas;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public void setRepData(T repData) {
		this.repData = repData;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}

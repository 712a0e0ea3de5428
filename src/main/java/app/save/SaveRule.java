/*
 * Base for per-field save rules: a subclass turns a rule row and content into a SaveResult and
 * names its type, while toString joins the rule's parts with "#".
 */
package app.save;

import android.text.TextUtils;

import app.db.DataRow;

public abstract class SaveRule {
	/** 不保存 */
	public static final int DO_NOT_SAVE = 0;

	/** 强制保存 */
	public static final int MANDATORY_SAVING = 1;

	/** 正常保存 */
	public static final int ORDINARY_SAVE = 2;

	/** 规则开头 */
	private String prefix;

	/** 字段名 */
	private String name;

	/** 提示信息 */
	protected String value;

	/** 规则结尾 */
	private String suffix;

	/** 保存模式 用DO_NOT_SAVE 或 MANDATORY_SAVING 或 ORDINARY_SAVE 定义 */
	private int saveMode;

	public static class SaveResult{
		public final static int RESULT_CODE_SUCCESSFUL = 0;

		public final static int RESULT_CODE_FAILING = -1;

		/** 结果码 */
		public int code = RESULT_CODE_SUCCESSFUL;

		/** 不通过时的提示 */
		public String message = "";
	}

	public abstract SaveResult save(DataRow ruleRow, String content);

	/**
	 * 获取类型，用来标识具体的验证规则
	 */
	protected abstract String getType();

	@Override
	public String toString() {
		// The format is prefix-name#type#value#mode#suffix, with "prefix-" left out when the
		// prefix is empty; a null name, value or suffix appears as "null". E.g. name "age", type
		// "len", value "x", mode 1, no prefix and a null suffix give "age#len#x#强制保存#null".
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(prefix)) {
			sb.append(prefix);
			sb.append("-");
		}
		sb.append(this.name).append("#").append(this.getType()).append("#");
		sb.append(this.value).append("#");
		sb.append(describeSaveMode(this.saveMode)).append("#");
		sb.append(this.suffix);
		return sb.toString();
	}

	/** 描述保存模式 */
	private String describeSaveMode(int saveMode) {
		switch (saveMode) {
		case MANDATORY_SAVING:
			return "强制保存";

		case ORDINARY_SAVE:
			return "正常保存";

		case DO_NOT_SAVE:
			return "不可保存";

		default:
			// An unknown mode number leaves an empty segment between the "#" separators.
			return "";
		}
	}
}

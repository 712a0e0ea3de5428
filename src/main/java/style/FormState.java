package style;

import formconfig.CellConfig;

/**
 * 表单的显示状态，作为各单元格的显示配置
 */
public interface FormState extends CellConfig {
}

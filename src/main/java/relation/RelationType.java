package relation;

/**
 * Kinds of relation between cells; their meanings are given in the comments below.
 */
public enum RelationType {
    // 指标有无
    UniRelateInputYN,
    // 选值范围
    UniRelateDictioarySubset,
    // 绑定计算
    UniRelateCalcValue
}

/*
 * Holds one attribute field's metadata as plain properties, named after upper-case column-style
 * keys: identity, data type and length, display and edit settings, code-rule scripts, dictionary
 * table, grouping and unit. Settings such as allow-null, read-only, can-show and key are kept as
 * strings and are not interpreted here. The only derived value is hasDictionary, which tests
 * whether a dictionary table key is present. Setters store values as given without any checking,
 * and int properties default to 0 until set.
 */
package com.lorvetec.common.biz.pointquery.bean;

import android.text.TextUtils;

/**
 * 属性项实体类
 */
public class FieldBean {
    /**
     * 字段Id
     */
    private int I_FIELDID;

    /**
     * 字段别名
     */
    private String S_FIELDALIASNAME;

    /**
     * 字段名
     */
    private String S_FIELDNAME;

    /**
     * 数据类型
     */
    private String S_DATATYPE;

    /**
     * 数据长度
     */
    private int I_MAXLEN;

    /**
     * 小数点位数
     */
    private int I_DECIMALDIGITS;

    /**
     * 版本
     */
    private int I_VERSION;

    /**
     * 默认值
     */
    private String S_DEFAULTVALUE;

    /**
     * 是否允许为空
     */
    private String S_ALLOWNULL;

    /**
     * 是否键字段
     */
    private String S_ISKEY;

    /**
     * 是否只读
     */
    private String S_READONLY;

    /**
     * 是否自动编号
     */
    private String S_ISAUTO;

    /**
     * 是否显示
     */
    private String S_CANSHOW;

    /**
     * 控件类型
     */
    private String S_CONTROLTYPE;

    /**
     * 字段排列序号
     */
    private int I_RELATIONINDEX;

    /**
     * 编码规则
     */
    private String S_CODERULE;

    /**
     * 编码规则表达式
     */
    private String S_CODERULEEXP;

    /**
     * 编码获取脚本
     */
    private String S_CODEGETSCRIPT;

    /**
     * 编码设置脚本
     */
    private String S_CODESETSCRIPT;

    /**
     * 字典表主键
     */
    private String S_CODETABLEPK;

    /**
     * 字典表过滤条件
     */
    private String S_CODETABLEWHERE;

    /**
     * 字段所属表Id
     */
    private String S_TABLEID;

    /**
     * 控件宽度
     */
    private String I_CONTROLWIDTH;

    /**
     * 字段的分组信息
     */
    private String S_RELATIONGROUP;

    /**
     * 是否关键字段
     */
    private String S_ISCRUCIAL;

    /**
     * 分组
     */
    private String S_GROUP;

    /**
     * 唯一性分组
     */
    private String S_UNIQUEGROUP;

    /**
     * 是否必填
     */
    private String S_ISESSENTIAL;

    /**
     * 字段单位
     */
    private String S_UNIT;

    /**
     * Object id kept as a string; in this class it is only read and written through its getter and
     * setter.
     */
    private String OBJECTID;

    /**
     * The control width is returned as the stored String even though the I_ prefix otherwise marks
     * int fields, so a caller that needs a number must parse it and handle null or non-numeric
     * text.
     */
    public String getI_CONTROLWIDTH() {
        return I_CONTROLWIDTH;
    }

    /**
     * Digits after the decimal point; 0 when never set.
     */
    public int getI_DECIMALDIGITS() {
        return I_DECIMALDIGITS;
    }

    public int getI_FIELDID() {
        return I_FIELDID;
    }

    /**
     * Maximum length; 0 when never set, which this class does not distinguish from an explicit 0.
     */
    public int getI_MAXLEN() {
        return I_MAXLEN;
    }

    /**
     * Ordering number for the field; this class keeps it but never sorts by it.
     */
    public int getI_RELATIONINDEX() {
        return I_RELATIONINDEX;
    }

    public int getI_VERSION() {
        return I_VERSION;
    }

    public String getOBJECTID() {
        return OBJECTID;
    }

    /**
     * Returned as the raw string; deciding which text means allowed is left to the caller, as for
     * the other flag getters below.
     */
    public String getS_ALLOWNULL() {
        return S_ALLOWNULL;
    }

    public String getS_CANSHOW() {
        return S_CANSHOW;
    }

    public String getS_CODEGETSCRIPT() {
        return S_CODEGETSCRIPT;
    }

    public String getS_CODERULE() {
        return S_CODERULE;
    }

    public String getS_CODERULEEXP() {
        return S_CODERULEEXP;
    }

    public String getS_CODESETSCRIPT() {
        return S_CODESETSCRIPT;
    }

    public String getS_CODETABLEPK() {
        return S_CODETABLEPK;
    }

    public String getS_CODETABLEWHERE() {
        return S_CODETABLEWHERE;
    }

    public String getS_CONTROLTYPE() {
        return S_CONTROLTYPE;
    }

    public String getS_DATATYPE() {
        return S_DATATYPE;
    }

    /**
     * The default value is a string whatever S_DATATYPE says, so converting it to the field's type
     * is up to the caller.
     */
    public String getS_DEFAULTVALUE() {
        return S_DEFAULTVALUE;
    }

    public String getS_FIELDALIASNAME() {
        return S_FIELDALIASNAME;
    }

    public String getS_FIELDNAME() {
        return S_FIELDNAME;
    }

    public String getS_GROUP() {
        return S_GROUP;
    }

    public String getS_ISAUTO() {
        return S_ISAUTO;
    }

    public String getS_ISCRUCIAL() {
        return S_ISCRUCIAL;
    }

    /**
     * Required-field flag kept as a string, separate from S_ALLOWNULL, and not cross-checked
     * against it here.
     */
    public String getS_ISESSENTIAL() {
        return S_ISESSENTIAL;
    }

    public String getS_ISKEY() {
        return S_ISKEY;
    }

    public String getS_READONLY() {
        return S_READONLY;
    }

    public String getS_RELATIONGROUP() {
        return S_RELATIONGROUP;
    }

    public String getS_TABLEID() {
        return S_TABLEID;
    }

    public String getS_UNIQUEGROUP() {
        return S_UNIQUEGROUP;
    }

    public String getS_UNIT() {
        return S_UNIT;
    }

    /**
     * TextUtils.isEmpty covers null and "", so e.g. null or "" gives false and any non-empty key
     * gives true; S_CODETABLEWHERE is not consulted.
     */
    public boolean hasDictionary() {
        return !TextUtils.isEmpty(S_CODETABLEPK);
    }

    /**
     * Stores the width text unchanged; no numeric conversion happens.
     */
    public void setI_CONTROLWIDTH(String i_CONTROLWIDTH) {
        this.I_CONTROLWIDTH = i_CONTROLWIDTH;
    }

    public void setI_DECIMALDIGITS(int i_DECIMALDIGITS) {
        this.I_DECIMALDIGITS = i_DECIMALDIGITS;
    }

    public void setI_FIELDID(int i_FIELDID) {
        this.I_FIELDID = i_FIELDID;
    }

    public void setI_MAXLEN(int i_MAXLEN) {
        this.I_MAXLEN = i_MAXLEN;
    }

    public void setI_RELATIONINDEX(int i_RELATIONINDEX) {
        this.I_RELATIONINDEX = i_RELATIONINDEX;
    }

    public void setI_VERSION(int i_VERSION) {
        this.I_VERSION = i_VERSION;
    }

    public void setOBJECTID(String OBJECTID) {
        this.OBJECTID = OBJECTID;
    }

    public void setS_ALLOWNULL(String s_ALLOWNULL) {
        this.S_ALLOWNULL = s_ALLOWNULL;
    }

    public void setS_CANSHOW(String s_CANSHOW) {
        this.S_CANSHOW = s_CANSHOW;
    }

    public void setS_CODEGETSCRIPT(String s_CODEGETSCRIPT) {
        this.S_CODEGETSCRIPT = s_CODEGETSCRIPT;
    }

    public void setS_CODERULE(String s_CODERULE) {
        this.S_CODERULE = s_CODERULE;
    }

    public void setS_CODERULEEXP(String s_CODERULEEXP) {
        this.S_CODERULEEXP = s_CODERULEEXP;
    }

    public void setS_CODESETSCRIPT(String s_CODESETSCRIPT) {
        this.S_CODESETSCRIPT = s_CODESETSCRIPT;
    }

    /**
     * Setting a non-empty key here is what makes hasDictionary return true.
     */
    public void setS_CODETABLEPK(String s_CODETABLEPK) {
        this.S_CODETABLEPK = s_CODETABLEPK;
    }

    /**
     * Filter condition for the dictionary table, stored as given and not validated or used in this
     * class.
     */
    public void setS_CODETABLEWHERE(String s_CODETABLEWHERE) {
        this.S_CODETABLEWHERE = s_CODETABLEWHERE;
    }

    public void setS_CONTROLTYPE(String s_CONTROLTYPE) {
        this.S_CONTROLTYPE = s_CONTROLTYPE;
    }

    public void setS_DATATYPE(String s_DATATYPE) {
        this.S_DATATYPE = s_DATATYPE;
    }

    public void setS_DEFAULTVALUE(String s_DEFAULTVALUE) {
        this.S_DEFAULTVALUE = s_DEFAULTVALUE;
    }

    public void setS_FIELDALIASNAME(String s_FIELDALIASNAME) {
        this.S_FIELDALIASNAME = s_FIELDALIASNAME;
    }

    public void setS_FIELDNAME(String s_FIELDNAME) {
        this.S_FIELDNAME = s_FIELDNAME;
    }

    public void setS_GROUP(String s_GROUP) {
        this.S_GROUP = s_GROUP;
    }

    public void setS_ISAUTO(String s_ISAUTO) {
        this.S_ISAUTO = s_ISAUTO;
    }

    public void setS_ISCRUCIAL(String s_ISCRUCIAL) {
        this.S_ISCRUCIAL = s_ISCRUCIAL;
    }

    public void setS_ISESSENTIAL(String s_ISESSENTIAL) {
        this.S_ISESSENTIAL = s_ISESSENTIAL;
    }

    public void setS_ISKEY(String s_ISKEY) {
        this.S_ISKEY = s_ISKEY;
    }

    public void setS_READONLY(String s_READONLY) {
        this.S_READONLY = s_READONLY;
    }

    public void setS_RELATIONGROUP(String s_RELATIONGROUP) {
        this.S_RELATIONGROUP = s_RELATIONGROUP;
    }

    public void setS_TABLEID(String s_TABLEID) {
        this.S_TABLEID = s_TABLEID;
    }

    public void setS_UNIQUEGROUP(String s_UNIQUEGROUP) {
        this.S_UNIQUEGROUP = s_UNIQUEGROUP;
    }

    public void setS_UNIT(String s_UNIT) {
        this.S_UNIT = s_UNIT;
    }
}

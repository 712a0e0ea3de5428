-- 调查库建库脚本：首次运行时在应用目录中执行一次（见 CommonApplication）。
-- FL_SYS_TABLES 登记图层（配置 JSON 的键见 app.db.ConfigKeys），FL_SYS_FIELDS 为其字段定义
-- （FIELD_TYPE 为 app.db.FieldKind 去掉 FIELD_TYPE_ 的名称），FL_SYS_RELATIONS 为表关联，
-- FL_SYS_BACKUPDICTS 为字典（C_PARENT 为上级编码），FS_DOCUMENT 为附件记录。

CREATE TABLE FL_SYS_TABLES (TABLE_NAME TEXT PRIMARY KEY, TABLE_ALIAS TEXT, PK_FIELD TEXT, SHAPE_TYPE TEXT, CONFIG TEXT);

CREATE TABLE FL_SYS_FIELDS (TABLE_NAME TEXT, FIELD_NAME TEXT, FIELD_ALIAS TEXT, FIELD_TYPE TEXT, MAX_LENGTH INTEGER,
    DECIMAL_DIGITS INTEGER, DICTIONARY TEXT, SUMMARY TEXT, TREE_FLAG INTEGER DEFAULT 0, TAG TEXT, RAW_VALUE TEXT,
    SORT_ORDER INTEGER, VISIBLE INTEGER DEFAULT 1, READ_ONLY INTEGER DEFAULT 0, REQUIRED INTEGER DEFAULT 0, UNIT TEXT,
    CONTROL_TYPE TEXT, DEFAULT_VALUE TEXT);

CREATE TABLE FL_SYS_RELATIONS (LEFT_TABLE TEXT, RIGHT_TABLE TEXT, JOIN_FIELDS TEXT);

CREATE TABLE FL_SYS_BACKUPDICTS (PK_UID INTEGER PRIMARY KEY, C_DOMAINNAME TEXT, C_CODE TEXT, C_NAME TEXT, C_PARENT TEXT,
    C_ORDER INTEGER);

CREATE TABLE FS_DOCUMENT (ID INTEGER PRIMARY KEY AUTOINCREMENT, PROJECT_ID TEXT, MAIN_BODY_GUID TEXT, ADJUNCT_SIGN TEXT,
    ADJUNCT_TYPE INTEGER, ADJUNCT_PATH TEXT, ADJUNCT_TITLE TEXT, ADJUNCT_NAME TEXT, ADJUNCT_LON TEXT, ADJUNCT_LAT TEXT,
    ADJUNCT_TIME TEXT, ADJUNCT_INFO TEXT, ADJUNCT_AUTH TEXT, STATUS INTEGER DEFAULT 0);

-- 小班调查表及其每木检尺子表
CREATE TABLE ZD_XB (PK_UID INTEGER PRIMARY KEY, MZGUID TEXT, XIAO_BAN TEXT, DI_LEI TEXT, YOU_SHI_SZ TEXT, MIAN_JI REAL,
    DIAO_CHA_RQ TEXT, GPS_X REAL, GPS_Y REAL, BEI_ZHU TEXT, ZHAO_PIAN TEXT, SZ_ZC TEXT, DIAO_CHA_SJ TEXT);

CREATE TABLE ZD_MMJC (PK_UID INTEGER PRIMARY KEY, MZGUID TEXT, XB_GUID TEXT, JING_JIE INTEGER, SHU_ZHONG TEXT,
    ZHU_SHU INTEGER, JC_LX TEXT);

INSERT INTO FL_SYS_TABLES VALUES ('ZD_XB', '小班调查', 'PK_UID', 'POLYGON', '{
    "数据锁定": false,
    "字段检查规则": [{"编号": 1, "名称": "小班号必填", "检查内容": "小班号不能为空", "字段": "XIAO_BAN", "SQL条件": "ifnull(length(XIAO_BAN), 0) = 0", "SQL结果": "小班号为空"}, {"编号": 2, "名称": "面积上限", "检查内容": "小班面积不超过10公顷", "字段": "MIAN_JI,XIAO_BAN", "SQL条件": "MIAN_JI > 10", "SQL结果": "面积大于10公顷"}, {"编号": 3, "名称": "备注必填", "检查内容": "备注不能为空", "字段": "BEI_ZHU", "SQL条件": "ifnull(length(BEI_ZHU), 0) = 0", "SQL结果": "备注为空"}],
    "获取坐标": {"字段x": "GPS_X", "字段y": "GPS_Y", "高程": "", "坐标系": "4490"},
    "小数位精度": {"字段x小数位精度": 6, "字段y小数位精度": 6},
    "时间格式化字段配置": [{"字段": "DIAO_CHA_RQ", "字段类型": "date", "格式化规则": "yyyy-MM-dd"},
        {"字段": "DIAO_CHA_SJ", "字段类型": "time", "格式化规则": "HH:mm"}],
    "允许保存历史记录的字段": ["BEI_ZHU"],
    "使用数据库照片类型": true,
    "附件自定义值内容设置": ["ZHAO_PIAN"],
    "水印设置": {"是否显示水印": true, "显示字段": "小班[XIAO_BAN]", "位置": "9", "字体颜色": "#FFFF00", "字体大小": "12", "背景颜色": "#80000000"}
    }');
INSERT INTO FL_SYS_TABLES VALUES ('ZD_MMJC', '每木检尺', 'PK_UID', '', '{}');
INSERT INTO FL_SYS_TABLES VALUES ('FL_SYS_BACKUPDICTS', '字典', 'PK_UID', '', '{"数据锁定":true}');

INSERT INTO FL_SYS_FIELDS (TABLE_NAME, FIELD_NAME, FIELD_ALIAS, FIELD_TYPE, MAX_LENGTH, DECIMAL_DIGITS, DICTIONARY, SUMMARY,
    SORT_ORDER, VISIBLE, REQUIRED) VALUES
    ('ZD_XB', 'PK_UID', '主键', 'INTEGER', 10, 0, '', '', 0, 0, 0),
    ('ZD_XB', 'MZGUID', '标识', 'STRING', 36, 0, '', '', 1, 0, 0),
    ('ZD_XB', 'XIAO_BAN', '小班号', 'STRING', 8, 0, '', '', 2, 1, 1),
    ('ZD_XB', 'DI_LEI', '地类', 'STRING', 4, 0, 'FL_SYS_BACKUPDICTS', 'C_DOMAINNAME = ''地类''', 3, 1, 0),
    ('ZD_XB', 'YOU_SHI_SZ', '优势树种', 'STRING', 4, 0, 'FL_SYS_BACKUPDICTS', 'C_DOMAINNAME = ''树种''', 4, 1, 0),
    ('ZD_XB', 'MIAN_JI', '面积', 'DOUBLE', 10, 2, '', '', 5, 1, 0),
    ('ZD_XB', 'DIAO_CHA_RQ', '调查日期', 'DATE', 10, 0, '', '', 6, 1, 0),
    ('ZD_XB', 'GPS_X', '经度', 'GPSX', 12, 6, '', '', 7, 1, 0),
    ('ZD_XB', 'GPS_Y', '纬度', 'GPSY', 12, 6, '', '', 8, 1, 0),
    ('ZD_XB', 'BEI_ZHU', '备注', 'STRING', 50, 0, '', '', 9, 1, 0),
    ('ZD_XB', 'ZHAO_PIAN', '现场照片', 'STRING', 100, 0, '', '', 10, 1, 0),
    ('ZD_XB', 'SZ_ZC', '树种组成', 'TREE_CATEGORY', 50, 0, 'FL_SYS_BACKUPDICTS', 'C_DOMAINNAME = ''树种''', 11, 1, 0),
    ('ZD_XB', 'DIAO_CHA_SJ', '调查时间', 'TIME', 5, 0, '', '', 12, 1, 0),
    ('ZD_MMJC', 'PK_UID', '主键', 'INTEGER', 10, 0, '', '', 0, 0, 0),
    ('ZD_MMJC', 'MZGUID', '标识', 'STRING', 36, 0, '', '', 1, 0, 0),
    ('ZD_MMJC', 'XB_GUID', '小班标识', 'STRING', 36, 0, '', '', 2, 0, 0),
    ('ZD_MMJC', 'JING_JIE', '径阶', 'INTEGER', 3, 0, '', '', 3, 1, 1),
    ('ZD_MMJC', 'SHU_ZHONG', '树种', 'STRING', 4, 0, 'FL_SYS_BACKUPDICTS', 'C_DOMAINNAME = ''树种''', 4, 1, 1),
    ('ZD_MMJC', 'ZHU_SHU', '株数', 'INTEGER', 5, 0, '', '', 5, 1, 0),
    ('ZD_MMJC', 'JC_LX', '检尺类型', 'STRING', 2, 0, 'FL_SYS_BACKUPDICTS', 'C_DOMAINNAME = ''检尺类型''', 6, 1, 0);

-- 照片类型字段（附件自定义值内容设置）的控件类型
UPDATE FL_SYS_FIELDS SET CONTROL_TYPE = 'FsImgFile' WHERE TABLE_NAME = 'ZD_XB' AND FIELD_NAME = 'ZHAO_PIAN';

INSERT INTO FL_SYS_RELATIONS VALUES ('ZD_XB', 'ZD_MMJC', 'MZGUID=XB_GUID');

INSERT INTO FL_SYS_BACKUPDICTS (C_DOMAINNAME, C_CODE, C_NAME, C_PARENT, C_ORDER) VALUES
    ('地类', '01', '林地', '', 1),
    ('地类', '0111', '乔木林地', '01', 1),
    ('地类', '0112', '竹林地', '01', 2),
    ('地类', '02', '非林地', '', 2),
    ('树种', '100', '松类', '', 1),
    ('树种', '111', '红松', '100', 1),
    ('树种', '112', '马尾松', '100', 2),
    ('树种', '210', '杉木', '', 2),
    ('树种', '310', '栎类', '', 3),
    ('检尺类型', '1', '活立木', '', 1),
    ('检尺类型', '2', '枯立木', '', 2);

INSERT INTO ZD_XB VALUES (1, '6f1d2c3a-0b4e-4d5f-8a9b-1c2d3e4f5a61', '0001', '0111', '111', 12.35, '2026-05-12', 117.123456,
    31.654321, '', '', '', '09:30');
INSERT INTO ZD_XB VALUES (2, '6f1d2c3a-0b4e-4d5f-8a9b-1c2d3e4f5a62', '0002', '0112', '210', 3.5, '2026-05-13', 117.223456,
    31.754321, '', '', '10_210', '');

INSERT INTO ZD_MMJC VALUES (1, '0c2a7e41-5d3b-4f6a-9e8d-7b6a5c4d3e21', '6f1d2c3a-0b4e-4d5f-8a9b-1c2d3e4f5a61', 6, '111', 12, '1');
INSERT INTO ZD_MMJC VALUES (2, '0c2a7e41-5d3b-4f6a-9e8d-7b6a5c4d3e22', '6f1d2c3a-0b4e-4d5f-8a9b-1c2d3e4f5a61', 8, '210', 5, '1');

-- 动态表单：表单模板（FL_FORM_TEMPLATES）、数据分类（FL_DATA_CLASSES，按业务类型编码）及二者的字段
-- （FL_FORM_FIELDS，OWNER_ID 为模板或分类的 ID，FIELD_TYPE 为表单项类型）；见 service.SurveyFormService
CREATE TABLE FL_FORM_TEMPLATES (ID TEXT PRIMARY KEY, NAME TEXT, OPEN_TYPE TEXT);

CREATE TABLE FL_DATA_CLASSES (ID TEXT PRIMARY KEY, TYPE_CODE TEXT, NAME TEXT);

CREATE TABLE FL_FORM_FIELDS (OWNER_ID TEXT, SORT_ORDER INTEGER, NAME TEXT, FIELD_TYPE INTEGER);

INSERT INTO FL_DATA_CLASSES VALUES ('default', '', '默认分类');

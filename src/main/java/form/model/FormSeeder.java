/*
 * Sets up shared state at startup. start creates a form folder and an attachment subfolder under
 * external storage, registers named option lists with DictionaryRegistry, registers a form
 * listener under "new_form_zmn" with DictCache, and finally gives the attachment folder to
 * AttachmentManager. The folders must be made first, since attachDir stays null until
 * initDirectories runs. The shi, xian, xiang and cun lists carry a parent label taken from the
 * list above them, which forms a cascade. buildSampleRecord is separate from start and returns a
 * fixed record as JSON.
 */
package form.model;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.lorvetec.common.formview.view.BaseCellView;
import com.lorvetec.common.formview.view.CellViewDefaults;

import java.io.File;

import attachment.AttachmentManager;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;
import app.dictionary2.DictionaryRegistry;
import app.form3.AdjunctDataSource;
import app.form3.FormCell;
import app.form3.JsonAdjunctData;
import app.form.contract.FormDataLoader;
import app.dictionary.FieldResolver;
import app.form.contract.FormView;
import service.DictCache;
import service.DictionaryFormListener;

//初始化目录, 基础下拉数据和表单监听
public class FormSeeder {

    private String rootDir;
    private String formDir;
    private String attachDir;

    /**
     * Splits raw on commas into one entry per item. An item with "-" takes the text before it as
     * code and after it as label, e.g. "2-未审核" gives code "2", label "未审核". Other items get codes
     * counting 1, 2, 3... among the items without "-" only. Items are tagged with parent, the name
     * of the item above them in a cascade (河南省 for the cities), by which DictProvider narrows a level.
     */
    private Dictionary buildOptionList(String key, String raw) {
        return buildOptionList(key, raw, "");
    }

    /**
     * Each item is trimmed. With more than one dash only the first two pieces count, so "a-b-c"
     * gives code a and label b. A trailing dash, as in "x-", leaves split with one piece, and
     * reading pair[1] throws ArrayIndexOutOfBoundsException. An empty raw still yields one item,
     * with code "1" and an empty label.
     */
    private Dictionary buildOptionList(String key, String raw, String parent) {
        Dictionary dictionary = new Dictionary(key);
        String[] parts = raw.split(",");
        int seq = 0;
        for (String part : parts) {
            String value = part.trim();
            String code;
            if (value.contains("-")) {
                String[] pair = value.trim().split("-");
                code = pair[0].trim();
                value = pair[1].trim();
            } else {
                // The counter skips dash items, so "x,1-y,z" gives codes 1, 1 and 2, and a dash
                // code can repeat a counted one.
                seq++;
                code = String.valueOf(seq);
            }
            dictionary.addItem(new DictionaryItem(code, value, parent));
        }
        DictionaryRegistry.getInstance().register(dictionary);
        return dictionary;
    }

    private void seedOptionLists() {
        // No item here has a dash, so codes run from 1 upward by position, and the leading number
        // counts as an ordinary label with code 1.
        buildOptionList("contacts", "15478,彭万里,高大山,谢大海,马宏宇,林莽,黄强辉,章汉夫,范长江,林君雄,谭平山,朱希亮,李四光,甘铁生,张伍绍祖,马继祖,程孝先,宗敬先,年广嗣,汤绍箕,吕显祖,何光宗,孙念祖,马建国,节振国,冯兴国,郝爱民,于学忠,马连良,胡宝善,李宗仁,洪学智,余克勤,吴克俭,杨惟义,李文信,王德茂,李书诚,杨勇,高尚德,刁富贵,汤念祖,吕奉先,何光宗,冷德友,安怡孙,贾德善,蔡德霖,关仁,郑义,贾怡,孙天民,赵大华,赵进喜,赵德荣,赵德茂,钱汉祥,钱运高,钱生禄,孙寿康,孙应吉,孙顺达,李秉贵,李厚福,李开富,王子久,刘永生,刘宝瑞,关玉和,王仁兴,李际泰,罗元发,刘造时,刘乃超,刘长胜,张成基,张国柱,张志远,张广才,吕德榜,吕文达,吴家栋,吴国梁,吴立功李大江,张石山,王海");
        buildOptionList("sheng", "河北省,山西省,辽宁省,吉林省,黑龙江省,江苏省,浙江省,安徽省,福建省,江西省,山东省,河南省,湖北省,湖南省,广东省,海南省,四川省,贵州省,云南省,陕西省,甘肃省,青海省,台湾省");
        // The parent 河南省 matches a label in the sheng list, and each later list's parent is a
        // label in the list before it, such as 信阳市 in shi.
        buildOptionList("shi", "郑州市,开封市,洛阳市,平顶山市,安阳市,鹤壁市,新乡市,焦作市,濮阳市,许昌市,漯河市,三门峡市,商丘市,周口市,驻马店市,南阳市,信阳市,济源市", "河南省");
        buildOptionList("xian", "浉河区,平桥区,息县,淮滨县,潢川县,光山县,固始县,商城县,罗山县,新县", "信阳市");
        buildOptionList("xiang", "定城街道,春申街道,老城街道,弋阳街道,河南潢川经济开发区,傅店镇,卜塔集镇,伞陂镇,隆古乡,白店乡,魏岗乡,谈店乡,双柳树镇,仁和镇,江家集镇,传流店乡,桃林铺镇,黄寺岗镇,张集乡,黄湖农场,踅孜镇,来龙乡,上油岗乡", "潢川县");
        buildOptionList("cun", "黄寺岗村,史寨村,马大塘村,白露河村,肖坎村,长堰村,油坊村,官渡村,白术村,新建村,高店村,邓寨村,桥梁村", "黄寺岗镇");
        // Codes here come from the text before each dash, so 1-审核 is stored with code 1.
        buildOptionList("state", "1-审核,2-未审核");
        buildOptionList("dept", "1-人事部,2-财务部,3-商务部,4-市场部,5-研发部");
        // Builds and registers "state" a second time with the same items; which of the two
        // registrations is kept depends on DictionaryRegistry.register.
        buildOptionList("state", "1-审核,2-未审核");
        buildOptionList("user", "1-周明,2-吴丽,3-郑华,4-孙杰,5-何静,6-林涛");
    }

    /**
     * 初始化目录
     */
    private void initDirectories(Activity activity) {
        // formDir and attachDir are derived from this root, with attachDir nested inside formDir,
        // so the outer folder is ensured first.
        rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        formDir = rootDir + File.separator + "流式表单";
        ensureDirectory(formDir);

        attachDir = formDir + File.separator + "附件";
        ensureDirectory(attachDir);
    }

    /**
     * 判断文件夹是否存在, 如果不存在, 就创建.
     */
    private void ensureDirectory(String path) {
        // mkdirs also creates missing parent folders; its boolean result is ignored, and the
        // method returns normally either way.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 构造虚拟表单, 返回JSON字符串.
     */
    public String buildSampleRecord() {
        // Every value is a fixed string unrelated to the registered lists or folders, and several
        // keys are set to empty strings rather than left out.
        JsonAdjunctData ajd = new JsonAdjunctData();
        ajd.setValue("date", "20200315");
        ajd.setValue("startTime", "2020/03/14");
        ajd.setValue("endTime", "2020/03/16");
        ajd.setValue("dcr", "刘德华");
        ajd.setValue("old", "29");
        ajd.setValue("weight", "67.5");
        ajd.setValue("status", "1");
        ajd.setValue("bumen", "");
        ajd.setValue("person", "");
        ajd.setValue("gps_x", "116.4031192394382498");
        ajd.setValue("gps_y", "39.91714934359340534");
        ajd.setValue("beizhu", "");

        return ajd.getJson().toString();
    }


    public void start(Activity activity) {
        initDirectories(activity);

        //添加下拉列表.
        seedOptionLists();

        //注册表单监听.
        registerFormListener();

        // Uses the attachDir set by initDirectories above; if this ran before that call, it would
        // pass null.
        AttachmentManager.getInstance().setAttachmentDir(attachDir);
    }

    private void registerFormListener() {
        // Most callbacks do nothing or return false or null; onCellClick and getCellType delegate
        // to CellViewDefaults and pass this listener itself.
        DictCache.getInstance().registerFormListener("new_form_zmn", new DictionaryFormListener() {
            @Override
            public boolean isFieldValid(FormView formView, String formName, String formId) {
                return false;
            }

            @Override
            public void notifyFieldChanged(FormView formView, String formName, String formKey) {

            }

            @Override
            public void onDataChanged(FormView formView, AdjunctDataSource dataBean) {

            }

            @Override
            public boolean onSubmit(AdjunctDataSource data) {
                return false;
            }

            @Override
            public FormDataLoader getDataListener(String formName, String formKey) {
                return null;
            }


            @Override
            public GpsProvider getGpsProvider() {
                return null;
            }

            @Override
            public boolean onCellClick(BaseCellView view, FormCell cell, AdjunctDataSource data) {
                return CellViewDefaults.shouldInterceptClick(this, view, cell, data);
            }

            @Override
            public View createCellView(Context context, ViewGroup parent, FormCell cell) {
                return null;
            }

            @Override
            public int getCellType(Context context, FormCell cell) {
                return CellViewDefaults.getDefaultValue(this, context, cell);
            }

            @Override
            public void bindCellView(View view, FormCell cell, AdjunctDataSource dataBean) {

            }

            @Override
            public void initDictionary(String formName, FieldResolver model) {

            }
        });
    }
}

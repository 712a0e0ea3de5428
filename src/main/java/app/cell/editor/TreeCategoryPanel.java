/*
 * Shows a popup where the user fills a row of radio-button slots, each holding a dictionary node
 * and an integer ratio, and turns them into two ratio-prefixed strings. On open, the constructor
 * builds one grid tile per dictionary node and restores slots from a saved spec of "ratio_code"
 * entries joined by ":". Tapping a tile puts that node into the checked slot, and tapping a number
 * key sets that slot's ratio. Each slot's state lives in a SelectionHolder kept as the button's
 * tag, and a null tag means the slot is empty. Once a slot has both a node and a ratio, the check
 * moves to the next slot. Finishing checks that the ratios add up to exactly 10 and that no code
 * repeats, then passes the strings to the callback.
 */
package app.cell.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;

import app.callback.RadioGroupHandler;
import app.callback.ViewClickHandler;
import app.popup.BasePopup;
import app.popup.PopupLayout;
import app.popup.ResourceUtils;
import data.dict.TreeNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TreeCategoryPanel extends BasePanel {
    /**
     * Goes between the ratio and the node name on a slot label, so the two show on separate lines.
     */
    protected static final CharSequence NEWLINE = "\n";
    private Callback2 callback;
    private TextView titleView;
    private String title;
    private Context context;
    private int screenWidth;// 屏幕宽度
    private int screenHeight;// 屏幕高度
    private GridLayout gridLayout;
    private BasePopup dialog;
    /**
     * Holds the list given to the constructor. It supplies the grid tiles and is searched by code
     * when the saved spec is restored.
     */
    List<TreeNode> dictionaryItems;

    TreeNode selectedItem;

    /**
     * Holds the value passed in when the panel opens. It is parsed once to fill the slots, and
     * later compared with the finished name-based string to set the changed flag.
     */
    private String selectedSpec;//描述字符串
    private RadioGroup categoryGroup;
    public final static String SEMICOLON = ":";  // 分号标识
    public final static String UNDERLINE = "_";	// 下划线标识
    /**
     * Caps the running total while ratios are typed. Submitting separately requires the total to
     * be exactly 10.
     */
    private int maxRatio = 10;// 最大比例值
    /**
     * Remembers the slot that was just given ratio 1, so that a following "0" can turn it into 10.
     * A tile tap or any ratio other than 1 resets it to null.
     */
    private RadioButton lastOneButton;// 刚输入比例1的按钮

    /**
     * 数据选项默认选中监听
     */
    private RadioGroupHandler checkedChangeListener = new RadioGroupHandler() {

        // Repaints every slot after the check moves. An empty slot gets the auto-calculate look
        // when checked and the normal selector when not. A slot with a node or a positive ratio
        // keeps the plain panel background either way.
        @Override
        public void onRadioCheckedTry(RadioGroup group,int checkedId) throws Exception {

            int count = categoryGroup.getChildCount();
            for(int indexi = 0; indexi < count; indexi ++){
                RadioButton button = (RadioButton)categoryGroup.getChildAt(indexi);

                @SuppressWarnings("cast")
                SelectionHolder holder = (SelectionHolder)button.getTag();
                if(button.getId() == checkedId){
                    if(holder == null){
                        categoryGroup.getChildAt(indexi).setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);
                    }else{
                        if(holder.getSelected() != null || holder.getIndex()>0){
                            categoryGroup.getChildAt(indexi).setBackgroundResource(R.drawable.panel_btn_normal);
                        }
                    }
                }else{
                    if(holder == null){
                        categoryGroup.getChildAt(indexi).setBackgroundResource(R.drawable.uni_cell_normal_selector);
                    }else{
                        if(holder.getSelected() != null || holder.getIndex()>0){
                            categoryGroup.getChildAt(indexi).setBackgroundResource(R.drawable.panel_btn_normal);
                        }
                    }
                }
            }
        }
    };

    /**
     * 视图按钮点击监听
     */
    public ViewClickHandler clickListener = new ViewClickHandler() {

        // One handler serves the number keys and the title bar's back, clear and finish buttons,
        // telling them apart by resource id.
        @Override
        public void onClick_try(View v)  throws Exception {

            if(v.getId() == ResourceUtils.getIdId(context, "tc_num1") ||
                    v.getId() == ResourceUtils.getIdId(context, "tc_num2") ||
                    v.getId() == ResourceUtils.getIdId(context, "tc_num3") ||
                    v.getId() == ResourceUtils.getIdId(context, "tc_num4") ||
                    v.getId() == ResourceUtils.getIdId(context, "tc_num5") ||
                    v.getId() == ResourceUtils.getIdId(context, "tc_num6") ||
                    v.getId() == ResourceUtils.getIdId(context, "tc_num7") ||
                    v.getId() == ResourceUtils.getIdId(context, "tc_num8") ||
                    v.getId() == ResourceUtils.getIdId(context, "tc_num9") ||
                    v.getId() == ResourceUtils.getIdId(context, "tc_num10")){
                            // Reads the ratio from the key's own label text, so the number comes
                            // from the layout and not from the id.
                            Button tview = (Button)v;
                String count = tview.getText().toString();
                int checkedRadioId = categoryGroup.getCheckedRadioButtonId();
                SelectionHolder holderCheck;
                RadioButton checkedRadioButton  = (RadioButton)categoryGroup.findViewById(checkedRadioId);
                // If the checked slot is still empty, a new holder is used. It is attached to the
                // button only when the ratio is accepted.
                if(checkedRadioButton.getTag() == null){
                    holderCheck = new SelectionHolder();
                }else{
                    holderCheck = (SelectionHolder) checkedRadioButton.getTag();
                }
                // There is no separate "10" key. Pressing "1" and then "0" turns the ratio of the
                // button that took the "1" into 10, even when the "1" moved the check on. A "0"
                // pressed at any other time is rejected, so a ratio of 0 can never be entered.
                if("0".equals(count)){
                    // Example: "1" on slot A makes A's ratio 1 and moves the check to B. A "0" now
                    // finds B not at 1, switches the target back to A, and A becomes 10.
                    if(holderCheck.getIndex() != 1 && lastOneButton != null && lastOneButton.getTag() != null){
                        checkedRadioButton = lastOneButton;
                        checkedRadioId = lastOneButton.getId();
                        holderCheck = (SelectionHolder) lastOneButton.getTag();
                    }
                    if(holderCheck.getIndex() == 1){
                        // 比例为1时按"0"表示10
                        count = "10";
                    }else{
                        Toast toast = Toast.makeText(context, "输入的比例值没有意义，不能进行添加", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }
                }
                // Adds up the ratios of every other filled slot, leaving out the target slot so
                // that its old value can be replaced. Example: with the others at 3 and 4, a 3 is
                // accepted (total 10) but a 4 is refused (total 11).
                int allCount =0;
                int total = categoryGroup.getChildCount();
                for(int indexi = 0 ; indexi < total; indexi ++){
                    RadioButton button =(RadioButton)categoryGroup.getChildAt(indexi);
                    if(button.getId() == checkedRadioId){
                        continue;
                    }
                    if(button.getTag() == null){
                        continue;
                    }
                    SelectionHolder holder = (SelectionHolder) button.getTag();
                    allCount += holder.getIndex();
                }
                // parseInt cannot fail here because count is either a key label or "10".
                int curCount = Integer.parseInt(count);
                if(allCount + curCount > maxRatio){
                    Toast toast = Toast.makeText(context, "输入的比例值之和超过最大比例，不能进行添加", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }else{
                    holderCheck.setIndex(curCount);
                    checkedRadioButton.setTag(holderCheck);
                    checkedRadioButton.setText(formatLabel(holderCheck));
                    checkedRadioButton.setTextColor(context.getResources().getColor(R.color.black) );
                    checkedRadioButton.setBackgroundResource(R.drawable.panel_btn_normal);

                    // Only a ratio of exactly 1 can later grow into 10, so any other accepted
                    // value clears the memory.
                    lastOneButton = curCount == 1 ? checkedRadioButton : null;
                    // Moves the check forward only if this slot already has a node as well.
                    // Otherwise the slot stays checked so that a node can still be chosen.
                    updateButtonStates(checkedRadioId,holderCheck,total);
                }
            }
            //标题返回按钮点击
            if(v.getId() == ResourceUtils.getIdId(context, "panel_common_title_back") ){
                // Closes the popup without calling the callback.
                TreeCategoryPanel.this.goBack();
            }
            //完成按钮事件
            else if(v.getId() == ResourceUtils.getIdId(context, "finish_edit")){
                submit();
            }else if(v.getId() == ResourceUtils.getIdId(context, "panel_common_clear")){
                //清除动作
                int totalCount = categoryGroup.getChildCount();
                // Empties every filled slot and shows the blank label "新建" on it. Slots that are
                // already empty are left untouched.
                for(int indexi = 0;indexi< totalCount; indexi++){
                    RadioButton button =(RadioButton)categoryGroup.getChildAt(indexi);
                    if(button.getTag() != null){
                        button.setTag(null);
                        button.setBackgroundResource(R.drawable.uni_cell_normal_selector);
                        button.setTextColor(context.getResources().getColor(R.color.black) );
                        button.setText("新建");
                    }
                }
                // Puts the check back on the first slot, so that input starts over from the
                // beginning.
                categoryGroup.check(categoryGroup.getChildAt(0).getId());
                categoryGroup.getChildAt(0).setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);
            }
        }
    };

    /**
     * @param ctx 上下文
     * @param items 供选树种数据列表
     * @param contentTv 输入焦点控件
     * @param title 控件名称
     * @param selectValue 选择值
     */
    public TreeCategoryPanel(Context ctx,List<TreeNode> items, TextView contentTv, String selectValue,String title) {
        super();
        titleView = contentTv;
        context = ctx;
        this.title = title;
        this.selectedSpec = selectValue;
        dialog = new BasePopup(ctx, false);
        dialog.inflateContent(ResourceUtils.getLayoutId(ctx, "uni_tree_category_panel"));
        Context mContext = dialog.getContentView().getContext();
        // Casts the content view's context to Activity to read the display size. The panel
        // therefore has to be created with an Activity context.
        Activity a = (Activity) mContext;
        screenHeight = a.getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = a.getWindowManager().getDefaultDisplay().getWidth();
        dictionaryItems = new ArrayList<TreeNode>();

        dictionaryItems = items;
        // The grid has to be found before buildTextViews runs, because each tile is added to it.
        gridLayout = (GridLayout) dialog.getContentView().findViewById(ResourceUtils.getIdId(ctx, "tree_category_panel"));
        //设置标题
        ((TextView) dialog.getContentView().findViewById(ResourceUtils.getIdId(ctx, "panel_common_title_name"))).setText(title);
        ((Button)dialog.getContentView().findViewById(ResourceUtils.getIdId(ctx, "panel_common_title_back"))).setOnClickListener(clickListener);
        ((Button)dialog.getContentView().findViewById(ResourceUtils.getIdId(ctx, "panel_common_clear"))).setOnClickListener(clickListener);
        ((Button)dialog.getContentView().findViewById(ResourceUtils.getIdId(ctx, "finish_edit"))).setOnClickListener(clickListener);
        // Tiles are built first and the slots are wired afterwards. The tile handlers only look at
        // the slots when tapped, so this order works.
        buildTextViews();
        bindEvents();
    }
    /**
     * 添加视图点击监听，默认选中观察者
     */
    final private void bindEvents() {

        ((Button)dialog.getContentView().findViewById(ResourceUtils.getIdId(context, "tc_num1"))).setOnClickListener(clickListener);
        ((Button)dialog.getContentView().findViewById(ResourceUtils.getIdId(context, "tc_num2"))).setOnClickListener(clickListener);
        ((Button)dialog.getContentView().findViewById(ResourceUtils.getIdId(context, "tc_num3"))).setOnClickListener(clickListener);
        ((Button)dialog.getContentView().findViewById(ResourceUtils.getIdId(context, "tc_num4"))).setOnClickListener(clickListener);
        ((Button)dialog.getContentView().findViewById(ResourceUtils.getIdId(context, "tc_num5"))).setOnClickListener(clickListener);
        ((Button)dialog.getContentView().findViewById(ResourceUtils.getIdId(context, "tc_num6"))).setOnClickListener(clickListener);
        ((Button)dialog.getContentView().findViewById(ResourceUtils.getIdId(context, "tc_num7"))).setOnClickListener(clickListener);
        ((Button)dialog.getContentView().findViewById(ResourceUtils.getIdId(context, "tc_num8"))).setOnClickListener(clickListener);
        ((Button)dialog.getContentView().findViewById(ResourceUtils.getIdId(context, "tc_num9"))).setOnClickListener(clickListener);
        ((Button)dialog.getContentView().findViewById(ResourceUtils.getIdId(context, "tc_num10"))).setOnClickListener(clickListener);

        // The checked-change listener is attached before the first check, so selecting the first
        // slot goes through the same repaint path as later checks.
        categoryGroup = (RadioGroup) dialog.getContentView().findViewById(ResourceUtils.getIdId(context, "tree_cate_group"));
        categoryGroup.setOnCheckedChangeListener(checkedChangeListener);
        categoryGroup.check(categoryGroup.getChildAt(0).getId());
        categoryGroup.getChildAt(0).setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);

        // Restores the saved selection onto the slots. If the spec is empty, every slot stays
        // blank.
        fillButtons(parseSelection(selectedSpec,dictionaryItems));
    }

    /**
     * 设置按钮状态，按钮上标签展示内容
     * @param holders 树种值和比例值
     */
    private void fillButtons(List<SelectionHolder> holders) {
        int buttonCount = categoryGroup.getChildCount();
        int index =0;
        for(index = 0; index< buttonCount; index ++){
            // Fills slots in order and stops at whichever runs out first. Saved entries beyond the
            // number of slots are dropped.
            if(index>=holders.size()){
                break;
            }
            RadioButton button =(RadioButton)categoryGroup.getChildAt(index);
            button.setTag(holders.get(index));
            button.setText(formatLabel(holders.get(index)));
            button.setTextColor(context.getResources().getColor(R.color.black) );
            button.setBackgroundResource(R.drawable.panel_btn_normal);
        }
    }
    /**
     * 为按钮找到对应的数据字典中值
     * @param selectValue 比例值和数据字段值拼接的字符串
     * @param codeValues 字典数据
     * @return
     */
    private List<SelectionHolder> parseSelection(String selectValue, List<TreeNode> codeValues) {
        List<SelectionHolder> result = new ArrayList<SelectionHolder>();
        // A null or empty spec restores nothing.
        if(selectValue == null || selectValue.equals("")){
            return result;
        }
        // Both lists apply the same split and the same two-part filter, so their entries line up
        // by index. Example: "3_A:7_B" gives names [A, B] and counts [3, 7].
        List<String> names = splitNames(selectValue);//字典数据
        List<String> counts = splitCounts(selectValue);//比例
        int size = names.size();
        for (int indexi = 0; indexi < size; indexi++) {
            // The part after "_" is matched against node codes. Entries with no matching node are
            // skipped and shift nothing.
            TreeNode item = findItem(names.get(indexi),codeValues);
            if(item != null){
                SelectionHolder holder = new SelectionHolder();
                holder.setSelected(item);
                // A ratio part that is not numeric throws NumberFormatException, which ends panel
                // construction.
                int count = Integer.parseInt(counts.get(indexi));
                holder.setIndex(count);
                result.add(holder);
            }
        }
        return result;
    }
    /**
     * 生成字典展示视图
     */
    private void buildTextViews() {
        for (int index = 0; index < dictionaryItems.size(); index++) {
            // Nodes whose code contains "*" get no tile and cannot be picked.
            if(dictionaryItems.get(index).code.contains("*")){
                continue;
            }
            TextView textView = new TextView(context);
            addItemView(dictionaryItems.get(index),textView);
        }
    }
    /**
     * 对于当前按钮点击后的状态做设置
     * @param checkedRadioId
     * @param holderCheck
     * @param total
     */
    private void updateButtonStates(int checkedRadioId, SelectionHolder holderCheck,int total) {
        try {
            // Compares against the id that was passed in, not the live check. Once the check has
            // moved, the loop cannot match again, so it advances by at most one slot.
            for(int indexi=0; indexi < total; indexi ++){
                RadioButton button =(RadioButton)categoryGroup.getChildAt(indexi);
                RadioButton nextButton = (RadioButton)categoryGroup.getChildAt(indexi + 1);
                // Acts only when the slot just edited has both a ratio above 0 and a node.
                if(button.getId() == checkedRadioId &&
                        holderCheck.getIndex() > 0 && holderCheck.getSelected() != null){
                    //当前一个按钮类别，比例都设置了，自动选中下一个
                    if(nextButton == null){
                        categoryGroup.check(categoryGroup.getChildAt(indexi + 1).getId());
                        categoryGroup.getChildAt(indexi + 1).setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);
                    }else{
                        // The next slot gets the auto-calculate look if it is empty and the plain
                        // panel background if it is already filled.
                        SelectionHolder holderNext = (SelectionHolder) nextButton.getTag();
                        if(holderNext == null){
                            categoryGroup.check(categoryGroup.getChildAt(indexi + 1).getId());
                            categoryGroup.getChildAt(indexi + 1).setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);
                        }
                        else{
                            categoryGroup.check(categoryGroup.getChildAt(indexi + 1).getId());
                            categoryGroup.getChildAt(indexi + 1).setBackgroundResource(R.drawable.panel_btn_normal);
                        }
                    }
                }
            }
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    /**添加树种选择视图及点击监听（检查树种是否重复选择）
     *
     * @param node
     * @param contentTv
     */
    private void addItemView(final TreeNode node, TextView contentTv) {
        // Uses a 2-pixel margin on every side between tiles.
        android.widget.GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.setMargins(2,2,2,2);//控件之间间隔
        contentTv.setTextSize(14);
        contentTv.setTextColor(Color.BLACK);
        contentTv.setGravity(Gravity.CENTER);
        contentTv.setBackgroundResource(R.drawable.dictionary_layout_selector);

        // The size comes from the longer screen side, so landscape and portrait give the same
        // tile. Example: 1920×1080 gives (1280−16)/4.15 ≈ 304 wide and 1080/14 = 77 high. A square
        // screen uses its own formula.
        if (screenWidth > screenHeight) {//横屏控件大小
            contentTv.setWidth((int) ((screenWidth * 2 / 3 - 16) / 4.15));
            contentTv.setHeight(screenHeight / 14);
        }
        if(screenHeight>screenWidth){//竖屏控件大小
            contentTv.setWidth((int) ((screenHeight * 2 / 3 - 16) / 4.15));
            contentTv.setHeight(screenWidth / 14);
        }
        if(screenWidth==screenHeight){
            contentTv.setWidth((int) ((screenWidth-16) / 4.25));
            contentTv.setHeight(screenHeight / 8);
        }
        // The tile shows the code above the name and keeps the node in its tag.
        contentTv.setText(node.code + "\n" + node.name);
        contentTv.setTag(node);
        contentTv.setOnClickListener(new ViewClickHandler() {
            @Override
            public void onClick_try(View v)  throws Exception {
                selectedItem = node;
                // Choosing a node ends any pending "1 then 0" input.
                lastOneButton = null;
                int checkedRadioId = categoryGroup.getCheckedRadioButtonId();

                RadioButton check  = (RadioButton)categoryGroup.findViewById(checkedRadioId);
                SelectionHolder holderCheck;
                if(check.getTag() == null){
                    holderCheck = new SelectionHolder();
                }else{
                    holderCheck = (SelectionHolder) check.getTag();
                }
                int total =categoryGroup.getChildCount();
                boolean isNote = false;
                // Checks for duplicates only in the other filled slots, and compares node
                // references. Picking again the node the checked slot already holds is therefore
                // allowed.
                for(int indexi=0; indexi < total; indexi ++){
                    RadioButton button =(RadioButton)categoryGroup.getChildAt(indexi);
                    if(button.getId() == checkedRadioId){
                        continue;
                    }
                    if(button.getTag() == null ){
                        continue;
                    }
                    SelectionHolder holder = (SelectionHolder) button.getTag();
                    if(holder.getSelected() == node){
                        isNote = true;
                        break;
                    }
                }
                if(isNote){
                    Toast toastSame = Toast.makeText(context,"已经选择了一个相同的字典值，不能重复选择", Toast.LENGTH_SHORT);
                    toastSame.show();
                    return ;
                }
                // The ratio already stored in the holder is kept, and only the node is replaced.
                holderCheck.setSelected(node);
                check.setTag(holderCheck);  //设置按钮tag
                check.setText(formatLabel(holderCheck));
                check.setTextColor(context.getResources().getColor(R.color.black) );
                check.setBackgroundResource(R.drawable.panel_btn_normal);

                updateButtonStates(checkedRadioId,holderCheck,total);
            }
        });
        // Tiles are added in dictionary order.
        gridLayout.addView(contentTv, params);
    }
    /**
     * 设置按钮标签展示类型
     * @param holder
     * @return
     */
    public String formatLabel(SelectionHolder holder){
       // Example: ratio 3 with a node named N gives "3\nN". A node alone gives "\nN", and an empty
       // or null holder gives "".
       StringBuffer sb = new StringBuffer();
        if(holder != null){
            // A ratio of 0 or less is left off the label.
            if(holder.getIndex()>0){
                sb.append(holder.getIndex());
            }
            if(holder.getSelected()!= null){
                sb.append(NEWLINE);
                sb.append(holder.getSelected().name);
            }
        }
        return sb.toString();
    }
    /**
     * 按冒号分割，获得树种字典
     * @param spec
     * @return
     */
    public List<String> splitNames(String spec){
        // Splits on ":" and then on "_". Only pieces with exactly two parts count, and the second
        // part is taken. Example: "3_A" gives "A", while "3" or "1_2_3" is ignored.
        List<String> names = new ArrayList<String>();
        String[] result = spec.split(SEMICOLON);
        if(result.length>0){
            for(String content : result){
                String[] temp = content.split(UNDERLINE);
                if(temp != null && temp.length ==2){
                    names.add(temp[1]);
                }
            }
        }
        return names;
    }
    /**
     * 获取树种占的比例值
     * @param spec
     * @return
     */
  public List<String> splitCounts(String spec){
      // Uses the same rules as splitNames but keeps the first part, the ratio, as text.
      List<String> counts = new ArrayList<String>();
      String []result  = spec.split(SEMICOLON);
      if(result.length>0){
          for(String content : result){
              String[] temp = content.split(UNDERLINE);
              if(temp != null && temp.length ==2){
                  counts.add(temp[0]);
              }
          }
      }
      return counts;
    }
    /**
     * 按代码查找字典项
     * @param node
     * @param codes
     */
    private TreeNode findItem(String node, List<TreeNode> codes) {
        // Scans the list in order and returns the first node whose code is equal, or null if none
        // matches.
        Iterator<TreeNode> i = codes.iterator();
        while (i.hasNext()) {
            TreeNode temp = i.next();
            if (temp.code.equals(node))
                return temp;
        }
        return null;
    }

    /**数据面板返回操作
     *
     */
    public void goBack(){
        // Dismisses the popup. No result is delivered.
        dialog.dismiss();
    }

    /**
     * Has to be set before finishing, because notifyResult does nothing without a callback.
     */
    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }
    /**数据面板点击完成按钮，数据处理和返回操作
     *
     */
    private void submit() {
        // Collects only slots that have both a node and a nonzero ratio. checkNumber counts every
        // filled slot, complete or not.
        List<SelectionHolder> holderList = new ArrayList<SelectionHolder>();
        int total = categoryGroup.getChildCount();
        int checkNumber = 0;
        //  把选择的项插入到散装数据结合中
        for(int indexi=0; indexi < total; indexi ++){
            View btn = categoryGroup.getChildAt(indexi);
            if(btn.getTag() == null){
                continue;
            }
            SelectionHolder holder = (SelectionHolder) btn.getTag();
            checkNumber ++;
            if(holder.getIndex() !=0 && holder.getSelected() !=null){
                holderList.add(holder);
            }
        }
        // A special case applies when exactly one slot is filled and it is incomplete.
        if(checkNumber == 1 && holderList.size()==0){
            View btn = categoryGroup.getChildAt(0);//当数有一个内容时候
            for(int indexi=0; indexi < total; indexi ++){
                if(categoryGroup.getChildAt(indexi).getTag() != null){
                    btn = categoryGroup.getChildAt(indexi);
                    break;
                }
            }
            if(btn.getTag() == null){
            }else{
                SelectionHolder holder = (SelectionHolder) btn.getTag();
                if(holder.getIndex() == 0 && holder.getSelected() != null){
                    // A lone node without a ratio is taken as the whole 10. A lone ratio without a
                    // node is dropped.
                    holder.setIndex(10);
                    holderList.add(holder);
                }
            }
        }
        // Both strings are built in the same order. Example: slots (3, A) and (7, B) give codes
        // "3_nameA:7_nameB" and names "3_codeA:7_codeB".
        StringBuffer names = new StringBuffer();// 比例_代码
        StringBuffer codes = new StringBuffer();// 比例_名称
        Set<String> sets = new HashSet<String>();// 只存放在代码
        int finishindexi=0;//树种有效的个数
        int lastCount = 0;//比例值之和
        for (SelectionHolder holder : holderList) {
            if(holder.getSelected() == null || holder.getIndex() == 0){
                continue;
            }
            finishindexi ++;
            lastCount += holder.getIndex();//新增加比例值

            codes.append(holder.getIndex()).append(UNDERLINE).append(holder.getSelected().name).append(SEMICOLON);
            names.append(holder.getIndex()).append(UNDERLINE).append(holder.getSelected().code).append(SEMICOLON);
            sets.add(holder.getSelected().code);//树种代码
        }
        // Removes the trailing ":" that the loop leaves after the last entry.
        if(codes.length() >0){
            codes.deleteCharAt(codes.length() -1);
        }
        if(names.length()>0){
            names.deleteCharAt(names.length() -1);
        }
        // When no slot is complete, empty strings are sent, which reports an empty selection. The
        // sum and duplicate checks are skipped in this case.
        if(codes.toString().equals("")){
            notifyResult(codes.toString(),names.toString());
            return ;
        }else if(lastCount  != 10){
              Toast toast = Toast.makeText(context,"树种所占比率之和应该为10", Toast.LENGTH_SHORT);
              toast.show();
              return ;
        }else if(sets.size()<finishindexi){//树种有重复
              Toast toast = Toast.makeText(context,"选择树种的列表中有相同树种，所以不能进行完成", Toast.LENGTH_SHORT);
              toast.show();
              return ;
        }
        notifyResult(codes.toString(),names.toString());
    }
    /**
     * Notify the callback of the result
     */
    private void notifyResult(String result, String corrs) {
        // Without a callback the result is silently discarded.
        if (callback == null) {
            return;
        }
        String content = selectedSpec;
        // Compares the name-based string with the value given on open.
        boolean changed =!(result.equals(content));
        // Packs the name-based and code-based strings into the first two constructor arguments of
        // a TreeNode for the callback.
        TreeNode value = new TreeNode(result,corrs,"");
        callback.onResult(this, changed,value,"");
    }

    public void show2() {
       // Delegates to PopupLayout.applyScreenSize with both numeric arguments set to 0.
       PopupLayout.applyScreenSize(dialog, 0, 0);
    }
    /**
     * Gets the panel, whether the name string differs from the opening value, the packed result,
     * and a string that is always empty in this class.
     */
    public interface Callback2 {
        void onResult(TreeCategoryPanel panel, boolean changed,TreeNode value,String lengthAndAc);
    }

}

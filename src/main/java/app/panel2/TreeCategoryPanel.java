/*
 * Hosts the tree species composition editor: a list of share and species rows backed by
 * TreeCategoryAdapter, plus a keypad of share values. The panel's current content seeds the
 * adapter. Keypad digits set the highlighted row's share, and the clear key empties that row. On
 * save, the adapter's encoded value is validated and, if valid, published with a readable text
 * built from the repository's node names.
 */
package app.panel2;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ViewClickHandler;

import com.draderio.R;

import data.dict.NodeTree;
import data.dict.TreeNode;

public class TreeCategoryPanel extends BasePanelFragment {
    private TreeCategoryAdapter treeAdapter;


    private int panelType;

    private NodeTree dictionaryRepository;

    private ViewClickHandler keypadListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) {
            int id = view.getId();
            if (id == R.id.num0 || id == R.id.num1 || id == R.id.num2 || id == R.id.num3
                    || id == R.id.num4 || id == R.id.num5 || id == R.id.num6 || id == R.id.num7
                    || id == R.id.num8 || id == R.id.num9 || id == R.id.num10) {
                TextView b = (TextView) view;
                // Buttons 0 to 10 carry their value as their text, which is parsed and passed on
                // as the share.
                int mun = Integer.valueOf(b.getText().toString());
                treeAdapter.setNumber(mun);
                return;
            }
            if (id == R.id.clear_input) {
                treeAdapter.removeSelected();
            }
        }
    };

    /**
     * Turns 6_A,4_B into 6 followed by A's node name, then 4 followed by B's, with nothing between
     * the entries. Codes are resolved by findNode only.
     */
    private String buildSelection(String content) {
        if (TextUtils.isEmpty(content))
            return "";
        String[] temp0 = content.split(",");
        StringBuilder builder = new StringBuilder();

        for (String str : temp0) {
            String[] temp1 = str.split("_");
            TreeNode dic =  dictionaryRepository.findNode(temp1[1]);
            builder.append(temp1[0])
                    .append(dic.name);

        }
        return builder.toString();
    }

    private void setupList() {
        contentView.findViewById(R.id.btn_save_base_panel_fragment).setVisibility(View.VISIBLE);
        ListView listView = (ListView) contentView.findViewById(R.id.treecateg_lv);
        // The adapter is seeded with the panel's current content, so an existing value shows up as
        // filled rows.
        treeAdapter = new TreeCategoryAdapter(getActivity(), content,dictionaryRepository);
        listView.setAdapter(treeAdapter);

        int[] values = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9, R.id.num10,
                R.id.backspace, R.id.clear_input};
        setClickListeners(contentView, values, keypadListener);
    }

    //初始化布局
    @Override
    public void onBuildContent(ViewGroup contentRoot) {
        inflateContent(R.layout.fragment_treecategorg_panel);
        setupList();
        setClearVisibility(View.VISIBLE);
    }

    //清除的时候，清楚数据
    @Override
    protected void onClear() {
        // The adapter exists only after onBuildContent, so clearing before that only empties the
        // text.
        if (treeAdapter != null)
            treeAdapter.reset();
        setCurrentText("");
    }

    //点击父类的保存
    @Override
    public void onSave() {
        //从树适配器中返回字符串,类似于 1_ I,2_ II  这样的格式
        String selection = treeAdapter.getSelectedValue();
        // Null means validation failed and a message was already shown, so the panel stays open
        // and nothing is saved.
        if (null == selection)
            return;

        super.onSave();

        //提交编码值与显示文本
        notifyValueChanged(selection, buildSelection(selection));
        EditManager.unregister(this);
    }

    public void setDictionaryRepository(NodeTree dictionaryRepository) {
        this.dictionaryRepository = dictionaryRepository;
    }

    public void setType(int type) {
        this.panelType = type;
    }
}

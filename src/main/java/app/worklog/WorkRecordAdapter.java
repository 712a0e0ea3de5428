/*
 * RecyclerView adapter for a paged list of work records, with a page size of ten and a single view
 * type. Each row is inflated from one layout, and its child views are looked up once and cached in
 * a ViewHolder. On binding, each row gets fixed strings, a rating value of 3 and fresh listeners
 * on its buttons and rating bar. The bound values do not depend on position, so every row looks
 * the same.
 */
package app.worklog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.view.MzRatingBar;

import form.model.BaseRecordAdapter;

public class WorkRecordAdapter extends BaseRecordAdapter {

    public WorkRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getPageSize() {
        return 10;
    }


    /**
     * Every position reports type 0, so onCreateViewHolder can ignore viewType.
     */
    @Override
    protected int getItemType(int position) {
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // gives the row its layout params.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_work_record_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // Looking views up once per holder spares each later bind a findViewById call.
        viewHolder.projectName = (TextView) itemView.findViewById(R.id.work_record_project_name);
        viewHolder.date = (TextView) itemView.findViewById(R.id.work_record_date);
        viewHolder.useTime = (TextView) itemView.findViewById(R.id.work_record_use_time);
        viewHolder.username = (TextView) itemView.findViewById(R.id.work_record_username);
        viewHolder.content = (TextView) itemView.findViewById(R.id.work_record_content);
        viewHolder.planIcon = (TextView) itemView.findViewById(R.id.work_plan_icon_tv);
        viewHolder.leaveMessageButton = (Button) itemView.findViewById(R.id.work_record_leave_message_tv);
        viewHolder.lookMessageButton = (Button) itemView.findViewById(R.id.work_record_look_leave_message);
        viewHolder.auditLayout = (LinearLayout) itemView.findViewById(R.id.work_record_look_audit_layout);
        viewHolder.ratingBar = (MzRatingBar) itemView.findViewById(R.id.work_record_list_look_audit_bar);
        viewHolder.auditPersonText = (TextView) itemView.findViewById(R.id.work_record_look_audit_person_tv);


        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only creates this ViewHolder type.
        ViewHolder holderViewHolder = (ViewHolder) viewHolder;

        holderViewHolder.projectName.setText("Terrava 移动GIS");
        holderViewHolder.date.setText("2020年4月2日");
        holderViewHolder.useTime.setText("8h");
        // Setting empty text clears whatever a recycled row showed before.
        holderViewHolder.username.setText("");
        holderViewHolder.content.setText("工作计划内容");

        // Set visible on every bind, since a recycled holder keeps its last visibility.
        holderViewHolder.planIcon.setVisibility(View.VISIBLE);
        holderViewHolder.planIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Each bind replaces the listener left on a recycled view. context comes from the base
        // adapter.
        holderViewHolder.leaveMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "留言正在开发中！", Toast.LENGTH_SHORT).show();
            }
        });
        holderViewHolder.lookMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "查看留言正在开发中！", Toast.LENGTH_SHORT).show();
            }
        });

        holderViewHolder.ratingBar.setSelectListen(new MzRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MzRatingBar mzRatingBar, int i) {

            }
        });
        // Returning true consumes the long press, so no further long-click handling runs.
        holderViewHolder.ratingBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // Every row shows the same rating value of 3.
        holderViewHolder.ratingBar.setValue(3);
        holderViewHolder.auditPersonText.setText("");
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter. The outer adapter
     * can read its private fields because it is the enclosing class.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView projectName;  //工作清单项目名称
        private TextView date;  //工作清单日期
        private TextView useTime;    //工作清单总用时
        private TextView username;    //工作清单用户名
        private TextView content;      //工作计划内容
        private TextView planIcon;
        private Button leaveMessageButton;
        private Button lookMessageButton;
        private LinearLayout auditLayout;
        private MzRatingBar ratingBar;
        private TextView auditPersonText;

        public ViewHolder(View view) {
            super(view);
        }
    }


}

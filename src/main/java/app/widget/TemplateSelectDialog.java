/*
 * Lists templates in a two-column grid and lets the user import the selected one or go off to
 * create a new one. Each show() asks the DynamicBarCallback for the list and posts it to the
 * adapter on the UI thread. Importing runs the TemplateImporter on a pool thread behind a
 * LoadingDialog; its result is posted back, which dismisses the dialog on code 0 and otherwise
 * shows the message as a toast. Creating a template dismisses the dialog and starts an activity
 * for result with REQUEST_CODE, so the host activity receives the outcome.
 */
package app.widget;

import app.callback.ResultHandler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dictionary.ResultCallback;

import com.lorvetec.common.R;
import com.lorvetec.common.activity.CreateTemplateActivity;
import com.lorvetec.common.formview.view.DynamicBarCallback;

import form.model.FieldListProvider;

import java.util.List;

import ui.select.TemplateSelectAdapter;

public class TemplateSelectDialog extends Dialog {

    public static final int REQUEST_CODE = 1123;

    private TemplateSelectAdapter adapter;
    private TemplateImporter importer;

    private RecyclerView recyclerView;
    private DynamicBarCallback formView;

    public TemplateSelectDialog(Context context, DynamicBarCallback formView) {
        // The content view is built before formView is assigned; initViews does not read formView.
        super(context, R.style.current_dialog_black_bg);
        setContentView(createContentView(context));
        this.formView = formView;
        // Neither back nor an outside touch closes it; only the close icon, a successful import or
        // creating a template do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private View createContentView(Context context) {
        View view = View.inflate(context, R.layout.dialog_select_template, null);
        initViews(view);
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.im_close_select_zq_dialog) {
                dismiss();
            } else if (id == R.id.btn_select_zq_select_zq_dialog) {
                importTemplate(v);
            } else if (id == R.id.btn_create_template_select_template_dialog) {
                openCreateTemplate(v.getContext());
            }
        }
    };

    private void openCreateTemplate(Context context) {
        dismiss();
        // The view's context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity) context;
        Intent intent = new Intent(activity, CreateTemplateActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void importTemplate(View v) {
        final FieldListProvider template = adapter.getSelectedItem();
        // With nothing selected, a prompt toast is shown and the import stops.
        if (template == null) {
            showToast("请选择需要导入的模板。");
            return;
        }
        // With no importer set, the select button does nothing.
        if (importer != null) {
            final LoadingDialog loadingDialog = new LoadingDialog(v.getContext(), "模板导入中");
            loadingDialog.show();
            // The import runs off the UI thread; every UI change comes back through
            // recyclerView.post.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        importer.importTemplate(template, new ResultHandler<String>() {
                            @Override
                            protected void onResult(final int code, final String message, String data) throws Exception {
                                // onResult may arrive on any thread, so it posts to the view
                                // before touching the dialog or showing a toast.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Code 0 means success and closes this dialog; any other
                                        // code shows message as a toast.
                                        if (code == 0) {
                                            dismiss();
                                        } else {
                                            showToast(message);
                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        // Exceptions are only printed; the loading dialog is still closed by the
                        // finally block.
                        e.printStackTrace();
                    } finally {
                        // This runs once importTemplate returns, so if an importer reports its
                        // result asynchronously, the loading dialog can close before that result
                        // arrives.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }
                }
            });
        }
    }

    protected void initViews(View view) {
        final Context context = view.getContext();

        View btnCreate = view.findViewById(R.id.btn_create_template_select_template_dialog);
        View imClose = view.findViewById(R.id.im_close_select_zq_dialog);
        View btnSelect = view.findViewById(R.id.btn_select_zq_select_zq_dialog);

        btnCreate.setOnClickListener(clickListener);
        imClose.setOnClickListener(clickListener);
        btnSelect.setOnClickListener(clickListener);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_template_list_select_template_dialog);
        // Two cards per row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TemplateSelectAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void show() {
        super.show();
        // The list is reloaded on every show, after super.show, so the dialog is already visible
        // while the data loads.
        loadTemplates();
    }

    private void loadTemplates() {
        formView.loadTemplates(getContext(), new ResultCallback<List<FieldListProvider>>() {
            @Override
            public void onSuccess(final List<FieldListProvider> models) {
                // Posted so the adapter is updated on the UI thread, whichever thread delivers the
                // callback.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(models);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(String errMsg) {
            }
        });
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    public void setImporter(TemplateImporter importer) {
        this.importer = importer;
    }

    public interface TemplateImporter {

        /**
         * Implementations report back through callback; this dialog treats code 0 as success and
         * shows any other message as a toast.
         */
        public void importTemplate(FieldListProvider fieldListProvider, ResultHandler<String> callback);
    }
}

/*
 * Keeps forms by upper-cased key in two maps: forms registered at run time, and forms parsed from
 * JSON files in an asset directory. Lookups try registered forms first, so a registration
 * overrides an asset form of the same name. Registering also attaches any form model stored under
 * the same key as the form's data source. The static start methods launch FormActivity with the
 * form id and JSON data as intent extras.
 */
package app.form2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lorvetec.common.activity.FormActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import form.parser.FormParser;
import form.parser.CommonUtils;

import app.form3.Form;
import display.DisplayText;

public class FormManager {
	
	/**
	 * Created when the class loads, so getInstance needs no null check.
	 */
	private static final FormManager instance = new FormManager();
	
	/**  注册的表单 */
	private HashMap<String, Form> forms = new HashMap<String, Form>();
	
	/**  默认表单 (asset目录下的json配置，由FormParser解析) */
	private HashMap<String, Form> assetForms = new HashMap<String, Form>();
	
	// 表单模型
	private HashMap<String, DisplayText> formModels = new HashMap<String, DisplayText>();
	
	/**
	 * 启动表单
	 * @param context
	 * @param formId
	 * @param dataSource JSON 数据值
	 * @param jsonDataIsReadOnly
	 * @return
	 */
	public static boolean startFormActivity(Context context,
			String formId, String dataSource, boolean jsonDataIsReadOnly){
		
		Intent intent;
		
		// Returns false without starting anything when there is no context or form id.
		if(context == null || TextUtils.isEmpty(formId)){
			return false;
		}
		
		intent = new Intent(context, FormActivity.class);
		
		intent.putExtra("formId", formId);
		intent.putExtra("jsonData", dataSource);
		intent.putExtra("jsonDataIsReadOnly", jsonDataIsReadOnly);
		
		context.startActivity(intent);
		
		return true;
	}


	
	/**
	 * 启动表单
	 * @param context
	 * @param formId
	 * @param dataSource
	 * @return
	 */
	public static boolean startForm(Context context, String formId, String dataSource){
		
		return startFormActivity(context, formId, dataSource, false);
	}
	
	/**
	 * 注册表单
	 * @param key 表单管理的唯一性标识
	 * @param form
	 */
	public void registerForm(String key, Form form) {
		// The key is stored upper-cased, matching the lookup in findForm.
		if (key != null) {
			// A null key stays null, which HashMap accepts as a key.
			key = key.toUpperCase();
		}
		if (forms.containsKey(key)) {
			forms.remove(key);
		}
		forms.put(key, form);

		// 查找对应的表单模型，并设置为form的数据源
		DisplayText dt = findFormModel(key);
		// Without a matching model, the form keeps the data source it already had.
		if (dt != null) {
			form.setDataSource(dt);
		}
	}
	
	/**
	 * 查找表单
	 * @param key 表单管理的唯一性标识
	 * @return
	 */
	public Form findForm(String key){
		if (key != null) {
			key = key.toUpperCase();
		}
		Form form = null;
		
		if(forms.containsKey(key)){
			form = forms.get(key);
		}else if(assetForms.containsKey(key)){
			form = assetForms.get(key);
		}
		
		return form;
	}
	
	/**
	 * 根据 key 查找表单模型
	 * @param key
	 * @return
	 */
	public DisplayText findFormModel(String key) {
		if (!TextUtils.isEmpty(key)) {
			return formModels.get(key.toUpperCase());
		}
		return null;
	}
	
	/**
	 * 读取asset目录下的表单文件
	 * @param context
	 * @param dataDirPath  数据目录
	 */
	public void loadAssetForms(Context context, String dataDirPath){
		String[] assetFiles;
		Form form;
		String filePath;
		
		// Cleared first, so a failed listing leaves no asset forms from an earlier load.
		assetForms.clear();
		
		try {
			
			assetFiles = context.getAssets().list(dataDirPath);
			
		} catch (IOException e) {
			
			assetFiles = null;
			e.printStackTrace();
		}
		
		if(assetFiles == null){
			return;
		}
		
		for(String assetFile : assetFiles){
			
			// Only files ending in .json, in any case, are parsed. Each form is keyed by its own
			// upper-cased name, not the file name, so when two files declare one name the later
			// one is kept.
			if(assetFile.toUpperCase().endsWith(".JSON")){
				
				filePath = dataDirPath + File.separator + assetFile;

				form = FormParser.parseForm(context, assetFile, CommonUtils.readAssetText(context, filePath),null,"");
							
				if(form != null){
					
					assetForms.put(form.getName().toUpperCase(), form);
					
				}else{
					
					Log.e("TAG", "表单配置解析失败：" + filePath);
				}
			}
		}
	}

	/**
	 * 获取 FormManager 实例
	 * @return
     */
	public static FormManager getInstance(){
		return instance;
	}
	
}

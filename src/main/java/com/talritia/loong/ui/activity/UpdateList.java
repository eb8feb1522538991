/*
 * Maps file paths to MD5 strings; adding a repeated path keeps only its latest MD5.
 */
package com.talritia.loong.ui.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateList {

	private Map<String, String> fileList;
	
	public UpdateList(){
		fileList = new HashMap<String, String>();
	}
	
	/**
	 * 添加文件列表项
	 * @param name
	 * @param md5
	 */
	public void addItem(String name, String md5) {
		fileList.put(name, md5);
	}
	
	/**
	 * 获取和指定列表的差异
	 * @param list
	 * @return
	 */
	public List<String> different(UpdateList list) {
		// Returns the given list's paths whose MD5 here is absent or different; paths only in this
		// list are ignored, and the order follows the HashMap.
		List<String> ret = new ArrayList<String>();
		for(String key:list.fileList.keySet()) {
			String  newMd5 = list.fileList.get(key);
			String md5 = fileList.get(key);
			if(md5 == null || !newMd5.equals(md5))
				ret.add(key);
		}
		return ret;
	}
}

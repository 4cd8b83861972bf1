package com.evrotia.bookv4.been;

/**
 * 手机上已安装的插件
 */
public class PluginBean {
	// 插件包名
	private String pakageName;

	public String getPakageName() {
		return pakageName;
	}

	/**
	 * The name is stored as given. Null is accepted.
	 */
	public void setPakageName(String pakageName) {
		this.pakageName = pakageName;
	}
}

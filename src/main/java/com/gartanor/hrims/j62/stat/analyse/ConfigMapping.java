/*
 * Pairs a mapping's description with its list of ConfigStructure objects.
 * ConfigMappingParse.getCellProps reads both: the report and table IDs come from the description.
 */
package com.gartanor.hrims.j62.stat.analyse;

import java.util.List;

/**
 * 对应配置文件的<mapping></mapping>标签
 *
 */
public class ConfigMapping {
	/**
	 * 对应 
	 * <description ...></description>
	 */
	private ConfigDescription description= null;
	/**
	 * Must be non-null before getCellProps runs, since that method iterates it directly.
	 */
	private List configStructures= null;
	public List getConfigStructures() {
		return configStructures;
	}
	public void setConfigStructures(List configStructures) {
		this.configStructures = configStructures;
	}
	public ConfigDescription getDescription() {
		return description;
	}
	public void setDescription(ConfigDescription description) {
		this.description = description;
	}
}

package com.galdario.ofcgwt.client.imp;

import com.galdario.ofcgwt.client.model.ChartData;
import com.galdario.ofcgwt.client.model.Legend;
import com.galdario.ofcgwt.client.model.Menu;
import com.galdario.ofcgwt.client.model.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class of the chart implementations.
 */
public abstract class AbsChart {
	/** the data of the chart **/
	public ChartData data = new ChartData();
	/** the title of the chart **/
	private String title;
	/** background color **/
	private String bgcolour = "#FFFFFF";
	/** key texts of the chart elements, shown in the legend **/
	public List<String> key_texts = new ArrayList<String>();
	private List<String> texts = new ArrayList<String>();
	/**
	 * the title style, default:
	 * {font-size: 12px; color:#6600CC; font-family: Verdana; text-align: center;}
	 */
	private String titlestyle = "{font-size: 12px; color:#6600CC; font-family: Verdana; text-align: center;}";
	/** values of the chart **/
	public List values = new ArrayList();
	/** displays the value labels for the axis **/
	public List labels = new ArrayList();
	/** colors of the elements **/
	public List<String> colours = new ArrayList<String>();
	/**
	 * tooltip displayed when the mouse is over an element
	 */
	public String tooltip;
	/**
	 * javascript function called when an element is clicked
	 */
	public String onClick;
	/**
	 * text passed to the javascript function
	 */
	public String onClickText;

	private Boolean showlegend = false;
	/** whether click events are attached, the default value is false **/
	public Boolean hasevent = false;
	/** position of legend **/
	private Legend.Position poslegend = Legend.Position.TOP;

	/**
	 * set the background color
	 * 
	 * @param color
	 */
	public void setBgcolour(String color) {
		// The colour is kept in the field and also pushed into data at once. A later setTitle call
		// resets the background to white, so call this after setTitle.
		bgcolour = color;
		data.setBackgroundColour(bgcolour);
	}

	public Boolean getHasevent() {
		return hasevent;
	}

	public void setHasevent(Boolean hasevent) {
		this.hasevent = hasevent;
	}
	
	public void setOnClick(String onClick) {
    this.onClick = onClick;
  }

	public void setOnClickText(String onClickText) {
    this.onClickText = onClickText;
  }
	
   /**
    * Additional Menu Items
    * @param hasmenu
    */
	public void hasMenu(boolean hasmenu) {
		// Passing false adds nothing and leaves any menu already set on data in place.
		if (hasmenu) {
			Menu menu = new Menu();
			menu.setColour("#E0E0ff");
			menu.setOutlineColour("#707070");
			Menu.MenuNode mnode = new Menu.MenuNode("", "SaveImage", "saveImage");
			menu.addValues(mnode);
			data.setMenus(menu);
		}
	}
	/**
	 * whether providing the legend of chart, at the given position
	 * 
	 * @param showlegend
	 * @param pos
	 */
	public void setShowlegend(Boolean showlegend, Legend.Position pos) {
		this.showlegend = showlegend;
		this.poslegend = pos;
		// Unboxing a null Boolean here throws. Passing false only records the flag and keeps any
		// legend already set on data.
		if (showlegend) {
			Legend l = new Legend(poslegend, true);
			l.setBgColour("#FFFFFF");
			l.setVisible(true);
			l.setPadding(10);
			data.setLegend(l);
		}
	}
	/**
	 * whether providing the legend of chart
	 * @param showlegend
	 */
	public void setShowlegend(Boolean showlegend) {
		this.showlegend = showlegend;
		// This overload reads the stored poslegend, so call setPoslegend first to choose a
		// position. Unlike the two-argument form, it sets no padding.
		if (showlegend) {
			Legend l = new Legend(poslegend, true);
			l.setBgColour("#FFFFFF");
			l.setVisible(true);
			data.setLegend(l);
		}
	}

	/**
	 * set title
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
		// The background is forced to white on every title change, which overwrites an earlier
		// setBgcolour.
		data.setBackgroundColour("#FFFFFF");
		data.setTitle(new Text(title, titlestyle));
	}
	/**
   * set title
   * 
   * @param title
   * @param titlestyle
   */
  public void setTitle(String title, String titlestyle) {
    this.title = title;
    this.titlestyle = titlestyle;
    data.setBackgroundColour("#FFFFFF");
    data.setTitle(new Text(title, titlestyle));
  }

	public List getValues() {
		return values;
	}

	public List getLabels() {
		return labels;
	}

	public List getColours() {
		return colours;
	}

	public List getKey_texts() {
		return key_texts;
	}

	/**
	 * The set... list methods append to the existing list, so calling one twice accumulates
	 * entries instead of replacing them.
	 */
	public void setValues(List values) {
		getValues().addAll(values);
	}

	public void setValue(Object slice) {
		// A single object is wrapped into a one-element list so it can be appended like a whole
		// list.
		getValues().addAll(Arrays.asList(slice));
	}

	public void setLabels(List labels) {
		getLabels().addAll(labels);
	}
	/**
	 * 
	 * @param label
	 */
	public void setLabel(Object label) {
		getLabels().addAll(Arrays.asList(label));
	}
	/**
	 * Available tags for tooltip are: 
	 * #val# 
	 * #key# 
	 * #x# 
	 * #y# 
	 * #tip#
	 * @param tooltip
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public void setColours(List<String> colours) {
		getColours().addAll(colours);
	}

	public void setColour(String slice) {
		getColours().addAll(Arrays.asList(slice));
	}

	public void setKey_text(String key_text) {
		getKey_texts().addAll(Arrays.asList(key_text));
	}

	public void setKey_texts(List<String> key_texts) {
		getKey_texts().addAll(key_texts);
	}

	public Legend.Position getPoslegend() {
		return poslegend;
	}

	public void setPoslegend(Legend.Position poslegend) {
		this.poslegend = poslegend;
	}

	public Boolean getShowlegend() {
		return showlegend;
	}

	public abstract String buildJSON();

}

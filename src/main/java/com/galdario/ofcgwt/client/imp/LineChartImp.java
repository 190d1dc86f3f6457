/*
 * Builds the JSON for a line chart whose series are LineChart or ScatterChart elements held in one
 * list, with an x axis and a y axis. Per-series settings such as key texts, colours, line-style
 * flags and dot types are kept in lists indexed like the element list. They are pushed onto the
 * elements only inside buildJSON, so they must be set before it runs. Axis colours, stroke and
 * tick sizes are also stored and applied at build time, while steps, offsets, limits, 3D depth and
 * label settings are written straight into the current axis objects when set. The inherited data
 * object collects the elements and axes and produces the final string.
 */
package com.galdario.ofcgwt.client.imp;

import com.galdario.ofcgwt.client.model.Text;
import com.galdario.ofcgwt.client.model.axis.XAxis;
import com.galdario.ofcgwt.client.model.axis.YAxis;
import com.galdario.ofcgwt.client.model.elements.LineChart;
import com.galdario.ofcgwt.client.model.elements.ScatterChart;
import com.galdario.ofcgwt.client.model.elements.dot.BaseDot;
import com.galdario.ofcgwt.client.model.elements.dot.Dot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONObject;

public class LineChartImp extends AbsChart{
	
	/**
	 * Starts with no series, and registers the element list with data here; elements added later
	 * through AddScatterChart land in this same list.
	 */
	public LineChartImp(){
		_x_axis=new XAxis();
		_y_axis=new YAxis();
		data.addElements(elements);
	}
	private List[] valuesList=null;
	/**
	 * Creates one LineChart per entry of valuesList, all in one colour with a default dot, so
	 * element i holds the values of valuesList[i]; buildJSON registers the list with data later.
	 */
	public LineChartImp(List[] valuesList){
		this.valuesList=valuesList;
		for(int i=0;i<valuesList.length;i++){
			line=new LineChart();
			line.setColour("#BF3EFF");
			line.setDotStyle(new Dot());
			line.addValues(valuesList[i]);
			elements.add(line);
		}
		_x_axis=new XAxis();
		_y_axis=new YAxis();
	}
	/**
	 * Appends one line-styled ScatterChart per entry after any series already present, so
	 * per-series list indexes continue from the existing element count; two lines from the
	 * constructor plus one scatter give it index 2.
	 */
	public void AddScatterChart(List[] valuesList,BaseDot[] Dotlist){
		for(int i=0;i<valuesList.length;i++){
			ScatterChart scatterline=new ScatterChart(ScatterChart.ScatterStyle.LINE);
			scatterline.addPoints(valuesList[i]);
			elements.add(scatterline);
		}
	}
	private String legendstyle="{color: #6600CC; font-size: 12px;}";
	public String tooltip="#val#,#x_label#";	
	public String onClick="lineClicked";
	public String onClickText="\"{\"label\":\"#label#\",\"total\":\"#total#\",\"key\":\"#key#\",\"val\":\"#val#\"}\"";
	private String textstyle="{font-size:18px; padding: 5px; text-align: center; font-family: Century Gothic; font-weight: bold;}";
	private Integer width;
	private List<String> dottypes=new ArrayList<String>();
	private Dot dot=null;
	private List<Boolean> haslinestyles=new ArrayList<Boolean>();
	private LineChart.LineStyle linestyle=null;
	private	LineChart line=null;
	private List  elements=new ArrayList();
	private boolean elementsAdded=false;
	private XAxis labelledAxis=null;
	
	private String x_axis_color="#CC9933";
	private String x_grid_color="#00ff00";
	private Integer tickHeight=5;
	private Integer x_stroke=5;
	private Integer x_zdepth3d=10;
	private Number x_steps;
	private Boolean x_offset=false;
	private Number x_min;
	private Number x_max;
	private XAxis _x_axis=null;
	
	private String y_axis_color="#d000d0";
	private String y_grid_color="#00ff00";
	private Integer tickLength=3;
	private Integer y_stroke=4;
	private Integer y_zdepth3d=10;
	private Number y_steps;
	private Boolean y_offset=false;
	private Number y_min;
	private Number y_max;
	private List y_labels=new ArrayList();
	private YAxis _y_axis=null;
	
	private String label_colour;
	private Integer label_size;
	
	private String rotateAngle="-45";
	private boolean showlegend=true;
	private JSONObject onShowType=null;
	/**
	 * Each call overwrites tooltip, colour, line style, dot and click settings on the elements
	 * from the current field values, then serialises data.
	 */
	public String buildJSON(){
		if(showlegend){
			// The loop stops at the shorter of the two lists, so key texts beyond the element
			// count are ignored and elements beyond the key list keep their text.
			for(int i=0;i<key_texts.size()&&i<elements.size();i++){
				if(key_texts.get(i)!=null||!"".equals(key_texts.get(i))){
					if(elements.get(i) instanceof ScatterChart){
						((ScatterChart)elements.get(i)).setText(key_texts.get(i));
					}else{
						((LineChart)elements.get(i)).setText(key_texts.get(i));
					}
				}
			}		
		}
		// When set, the same onShowType object is given to every element, scatter or line.
		for(int i=0;i<elements.size();i++){
			if(onShowType!=null){
				if(elements.get(i) instanceof ScatterChart){
					((ScatterChart)elements.get(i)).setOnShowType(onShowType);
				}else{
					((LineChart)elements.get(i)).setOnShowType(onShowType);
				}
			}
		}		
		// The flag keeps a second buildJSON call from registering the element list with data
		// again.
		if(!elementsAdded){
			data.addElements(elements);
			elementsAdded=true;
		}
		
		for(int i=0;i<elements.size();i++){
			if(elements.get(i) instanceof ScatterChart){
				((ScatterChart)elements.get(i)).setTooltip(tooltip);
			}else{
				((LineChart)elements.get(i)).setTooltip(tooltip);
			}
		}
		
		for(int i=0;i<colours.size()&&i<elements.size();i++){
			if(colours.get(i)!=null||!"".equals(colours.get(i))){
				if(elements.get(i) instanceof ScatterChart){
					((ScatterChart)elements.get(i)).setColour(colours.get(i));
				}else{
					((LineChart)elements.get(i)).setColour(colours.get(i));
				}
			}
		}
		
		
		// Every flagged line gets the same dash style, built from the fixed values 10 and 5;
		// scatter elements are skipped even when flagged.
		linestyle=new LineChart.LineStyle(10,5);
		for(int i=0;i<haslinestyles.size()&&i<elements.size();i++){
			if(haslinestyles.get(i)){
				if(!(elements.get(i) instanceof ScatterChart))
					((LineChart)elements.get(i)).setLineStyle(linestyle);
			}
		}
		
		// A fresh Dot is made per element, and a null or empty type leaves it at its defaults
		// rather than keeping an earlier dot style on that element.
		for(int i=0;i<dottypes.size()&&i<elements.size();i++){
			dot=new Dot();		
			if(dottypes.get(i)!=null&&!"".equals(dottypes.get(i))){
				dot.setType(dottypes.get(i));
			}
			if(elements.get(i) instanceof ScatterChart){
				((ScatterChart)elements.get(i)).setDotStyle(dot);
			}else{
				((LineChart)elements.get(i)).setDotStyle(dot);
			}
		}

		_x_axis.setColour(x_axis_color);
		_x_axis.setGridColour(x_grid_color);
		_x_axis.setTickHeight(tickHeight);
		_x_axis.setStroke(x_stroke);
		// Labels are added once per axis instance: if set_x_axis installs a new axis, the next
		// build adds the inherited labels to it, while rebuilding with the same axis does not add
		// them twice.
		if(labelledAxis!=_x_axis){
			_x_axis.addLabels(labels);
			labelledAxis=_x_axis;
		}
		data.setXAxis(_x_axis);
		
		_y_axis.setColour(y_axis_color);
		_y_axis.setGridColour(y_grid_color);
		_y_axis.setStroke(y_stroke);
		_y_axis.setTickLength(tickLength);
		_y_axis.setOffset(y_offset);
		data.setYAxis(_y_axis);		
		

		
		// Click handler and payload template go to every element only when the inherited hasevent
		// flag is true; a null onClick or onClickText leaves that setting untouched.
		if(hasevent){
			for(int i=0;i<elements.size();i++){		
				if(elements.get(i) instanceof ScatterChart){
					if(onClick!=null)
						((ScatterChart)elements.get(i)).setOnClick(onClick);	
					if(onClickText!=null)
						((ScatterChart)elements.get(i)).setOnClickText(onClickText);
				}else{
					if(onClick!=null)
						((LineChart)elements.get(i)).setOnClick(onClick);		
					if(onClickText!=null)
						((LineChart)elements.get(i)).setOnClickText(onClickText);
				}	
			}			
		}	
		return data.buildJSON().toString();
	}
	
	public List<String> getDottypes() {
		return dottypes;
	}
	public void setDottypes(List<String> dottypes) {
		// Appends rather than replaces, so two calls keep both lists in order and index i still
		// maps to element i.
		this.getDottypes().addAll(dottypes);
	}
	public void setDottype(String dottype){
		this.getDottypes().addAll(Arrays.asList(dottype));
	}
	public void setShowlegend(Boolean showlegend){
		this.showlegend=showlegend;
	}
	/**
	 * Uses a fixed style and leaves the legendstyle field unchanged, unlike the two-argument
	 * overload.
	 */
	public void setShowylegend(String ylegendtext){	
		data.setYLegend(new Text(ylegendtext,"{color: #736AFF; font-size: 12px;}"));		
	}
	public void setShowylegend(String ylegendtext,String legendstyle){
		this.legendstyle=legendstyle;
		data.setYLegend(new Text(ylegendtext,legendstyle));
	}
	public void setShowxlegend(String xlegendtext){	
		data.setXLegend(new Text(xlegendtext,"{color: #736AFF; font-size: 12px;}"));
	}
	public void setShowxlegend(String xlegendtext,String legendstyle){
		this.legendstyle=legendstyle;
		data.setXLegend(new Text(xlegendtext,legendstyle));
	}
	
	public List getY_labels() {
		return y_labels;
	}
	public List<Boolean> getHaslinestyles() {
		return haslinestyles;
	}
	public void setHaslinestyles(List<Boolean> haslinestyles) {
		this.getHaslinestyles().addAll(haslinestyles);
	}
	public void setHaslinestyle(Boolean haslinestyle){
		this.getHaslinestyles().addAll(Arrays.asList(haslinestyle));
	}
	public void setWidth(Integer width){
		// Only elements whose index is below both key_texts.size() and the element count get the
		// width, and it is applied at once, so series added after this call do not receive it.
		for(int i=0;i<key_texts.size()&&i<elements.size();i++){
			if(!(elements.get(i) instanceof ScatterChart))
				((LineChart)elements.get(i)).setWidth(width);
		}
	}
	public void setWidths(List<Integer> widths){
		// widths is read at the same indexes, so it needs at least as many entries as that bound,
		// for example three when there are three key texts and three elements.
		for(int i=0;i<key_texts.size()&&i<elements.size();i++){
			if(!(elements.get(i) instanceof ScatterChart))
				((LineChart)elements.get(i)).setWidth(widths.get(i));
		}
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
	public void setX_axis_color(String x_axis_color) {
		this.x_axis_color = x_axis_color;		
	}
	public void setX_grid_color(String x_grid_color) {
		this.x_grid_color = x_grid_color;
	}
	public void setTickHeight(Integer tickHeight) {
		this.tickHeight = tickHeight;		
	}
	/**
	 * Replaces the axis outright; values earlier pushed into the old axis by setX_steps, setX_min
	 * and similar setters are not carried over, so call this first.
	 */
	public void set_x_axis(XAxis _x_axis){
		this._x_axis=_x_axis;
	}
	
	public void setY_axis_color(String y_axis_color) {
		this.y_axis_color = y_axis_color;
	}
	public void setY_grid_color(String y_grid_color) {
		this.y_grid_color = y_grid_color;
	}
	public void setTickLength(Integer tickLength) {
		this.tickLength = tickLength;
	}
	public void setY_labels(List y_labels) {
		this.getY_labels().addAll(y_labels);
		// Stores the labels and adds them to the current y axis; the one-label overload instead
		// sets the axis labels to the whole accumulated list.
		_y_axis.addLabels(y_labels);
	}
	public void setY_labels(Object label){
		this.getY_labels().addAll(Arrays.asList(label));
		_y_axis.setLabels(getY_labels());
	}
	public void set_y_axis(YAxis _y_axis) {
		this._y_axis = _y_axis;
	}
	public void setX_stroke(Integer x_stroke) {
		this.x_stroke = x_stroke;
	}
	public void setX_zdepth3d(Integer x_zdepth3d) {
		this.x_zdepth3d = x_zdepth3d;
		// Written straight to the current axis, unlike the colour and stroke setters whose values
		// wait for buildJSON.
		_x_axis.setZDepth3D(x_zdepth3d);
	}
	public void setY_stroke(Integer y_stroke) {
		this.y_stroke = y_stroke;
	}
	public void setY_zdepth3d(Integer y_zdepth3d) {
		this.y_zdepth3d = y_zdepth3d;
		_y_axis.setZDepth3D(y_zdepth3d);
	}
	public void setX_steps(Number x_steps) {
		this.x_steps = x_steps;
		_x_axis.setSteps(x_steps);
	}
	public void setY_steps(Number y_steps) {
		this.y_steps = y_steps;
		_y_axis.setSteps(y_steps);
	}
	public void setX_offset(Boolean x_offset) {
		this.x_offset = x_offset;
		_x_axis.setOffset(x_offset);
	}
	public void setX_min(Number x_min) {
		this.x_min = x_min;
		_x_axis.setMin(x_min);
	}
	public void setX_max(Number x_max) {
		this.x_max = x_max;
		_x_axis.setMax(x_max);
	}
	public void setY_offset(Boolean y_offset) {
		this.y_offset = y_offset;
		_y_axis.setOffset(y_offset);
	}
	public void setY_min(Number y_min) {
		this.y_min = y_min;
		_y_axis.setMin(y_min);
	}
	public void setY_max(Number y_max) {
		this.y_max = y_max;
		_y_axis.setMax(y_max);
	}
	public void setLabel_colour(String label_colour) {
		this.label_colour = label_colour;
		// Changes the label object of the current x axis at once, so it affects only the axis in
		// place at the time of the call.
		_x_axis.getLabels().setColour(label_colour);
	}
	public void setLabel_size(Integer label_size) {
		this.label_size = label_size;
		_x_axis.getLabels().setSize(label_size);
	}
	public void setRotateAngle(String rotateAngle) {
		this.rotateAngle = rotateAngle;
		_x_axis.getLabels().setRotateAngle(rotateAngle);
	}
	public void setOnShowType(JSONObject onShowType) {
		this.onShowType = onShowType;
	}
	
}

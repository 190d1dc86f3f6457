/*
 * Builds the JSON for a radar chart whose series are looped LineChart elements drawn on one
 * RadarAxis. It works in two modes: the default constructor makes one line that is filled from the
 * inherited values list at build time, while the list-array constructor makes one line per array
 * entry at once. Per-series colours, dot types, key texts, widths and show types are matched to
 * elements by index. Axis colour, grid colour, maximum, stroke and labels are stored and applied
 * in buildJSON, while steps and spoke labels go straight to the axis.
 */
package com.galdario.ofcgwt.client.imp;

import com.galdario.ofcgwt.client.model.Legend;
import com.galdario.ofcgwt.client.model.axis.RadarAxis;
import com.galdario.ofcgwt.client.model.elements.LineChart;
import com.galdario.ofcgwt.client.model.elements.dot.Dot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.sf.json.JSONObject;

public class RadarChartImp extends AbsChart{
	
	private Integer width;
	private List<String> dottypes=new ArrayList<String>();
	private Dot dot=null;
	private String axis_color="#FFD39B";
	private String grid_color="#EFEFEF";
	private Number max=20;
	private Integer stroke=2;
	private LineChart line=null;
	RadarAxis radar_axis=null;
	
	private JSONObject[] onShowTypeList=null;
	public JSONObject[] getOnShowTypeList() {
		return onShowTypeList;
	}
	public void setOnShowTypeList(JSONObject[] onShowTypeList) {
		this.onShowTypeList = onShowTypeList;
	}
	/**
	 * Single-series mode: the line is added to elements and registered with data, but it gets its
	 * values only in buildJSON.
	 */
	public RadarChartImp(){
		radar_axis=new RadarAxis();
		line=new LineChart();
		line.setColour("#736AFF");
		line.setDotStyle(new Dot());
		
		elements.add(line);	
		data.addElements(elements);
	}
	private List[] valuesList=null;
	/**
	 * Multi-series mode: line i holds valuesList[i], all share one colour and a default dot, and
	 * each is set to loop.
	 */
	public RadarChartImp(List[] valuesList){
		this.valuesList=valuesList;
		radar_axis=new RadarAxis();
		for(int i=0;i<valuesList.length;i++){
			LineChart line=new LineChart();
			line.setColour("#BF3EFF");
			line.setDotStyle(new Dot());
			line.addValues(valuesList[i]);
			line.setLoop(true);
			elements.add(line);
		}
		data.addElements(elements);
	}
	private List  elements=new ArrayList();
	private Number steps;
	public String buildJSON(){
		radar_axis.setColour(axis_color);
		radar_axis.setGridColour(grid_color);
		radar_axis.setMax(max);
		radar_axis.setStroke(stroke);
		radar_axis.setLabels(labels);			
		data.setRadarAxis(radar_axis);
		// Single-series mode is chosen when valuesList is null or empty; only index 0 of colours
		// and dottypes is used there.
		if(valuesList==null||valuesList.length==0){
			if(values.size()!=0){
				// The loop flag is set only when there are values to add.
				line.addValues(values);
				line.setLoop(true);
			}
			if(colours.size()!=0){
				((LineChart)elements.get(0)).setColour(colours.get(0));
			}		
			if(dottypes.size()!=0){
				dot=new Dot();		
				if(dottypes.get(0)!=null&&!"".equals(dottypes.get(0))){
					dot.setType(dottypes.get(0));
				}
				((LineChart)elements.get(0)).setDotStyle(dot);
			}
		}else{
			// The inherited tooltip is applied only in multi-series mode; the single line keeps
			// its own.
			for(int i=0;i<valuesList.length;i++){
				((LineChart)elements.get(i)).setTooltip(tooltip);
			}
			if(onShowTypeList!=null){
				// A null entry in onShowTypeList leaves that series unchanged, and entries past
				// the series count are ignored.
				for(int i=0;i<onShowTypeList.length&&i<valuesList.length;i++){
					if(onShowTypeList[i]!=null)
						((LineChart)elements.get(i)).setOnShowType(onShowTypeList[i]);
				}
			}
			for(int i=0;i<colours.size()&&i<valuesList.length;i++){
				if(colours.get(i)!=null||!"".equals(colours.get(i))){
					((LineChart)elements.get(i)).setColour(colours.get(i));
				}
			}
						
			
			for(int i=0;i<dottypes.size()&&i<valuesList.length;i++){
				dot=new Dot();		
				if(dottypes.get(i)!=null&&!"".equals(dottypes.get(i))){
					dot.setType(dottypes.get(i));
				}
				((LineChart)elements.get(i)).setDotStyle(dot);
			}
		}

	    return data.buildJSON().toString();
	}
    /**
     * Key texts are copied onto the lines at this call, not in buildJSON, so key_texts must be
     * filled before either setShowlegend overload is called.
     */
    public void setShowlegend(Boolean showlegend,Legend.Position pos){
    	super.setShowlegend(showlegend,pos);   
    	setStyleKey();
    }
    public void setShowlegend(Boolean showlegend){
    	super.setShowlegend(showlegend); 
    	setStyleKey();
    }
    /**
     * In single-series mode only the first key text is used; in multi-series mode text i goes to
     * line i, up to the shorter of the two lists.
     */
    public void setStyleKey(){
	    if(getShowlegend()){
	    	if(valuesList==null||valuesList.length==0){
				if(key_texts.size()!=0){
					((LineChart)elements.get(0)).setText(key_texts.get(0));
				}
			}else{
				if(valuesList.length!=0&&key_texts.size()!=0){
					for(int i=0;i<key_texts.size()&&i<valuesList.length;i++){
						if(key_texts.get(i)!=null||!"".equals(key_texts.get(i))){
							((LineChart)elements.get(i)).setText(key_texts.get(i));
						}
					}
				}
			}
	    }	    
    }
    
	public void setSpokeLabels(List labels) {
		Collection collected=new ArrayList();
		for(int i=0;i<labels.size();i++){
			collected.add(labels.get(i));
		}
		// Hands the caller's list itself to the axis.
		radar_axis.setSpokeLabels(labels);
	}
	
	public void setWidth(Integer width){
		// In single-series mode only the one line gets the width; otherwise every line gets the
		// same width at once.
		if(valuesList==null||valuesList.length==0){
			((LineChart)elements.get(0)).setWidth(width);
		}else{			
			if(valuesList.length!=0){
				for(int i=0;i<valuesList.length;i++){
					((LineChart)elements.get(i)).setWidth(width);
				}
			}
		}
	}
	public void setWidths(List<Integer> widths){
		if(valuesList==null||valuesList.length==0){
			if(widths.size()!=0){
				((LineChart)elements.get(0)).setWidth(widths.get(0));
			}
		}else{			
			if(valuesList.length!=0){
				if(widths.size()!=0){
					for(int i=0;i<widths.size()&&i<valuesList.length;i++){
						if(widths.get(i)!=null||!"".equals(widths.get(i))){
							((LineChart)elements.get(i)).setWidth(widths.get(i));
						}
					}
				}
			}
		}
	}
	
	public List<String> getDottypes() {
		return dottypes;
	}
	public void setDottypes(List<String> dottypes) {
		this.getDottypes().addAll(dottypes);
	}
	public void setDottype(String dottype){
		this.getDottypes().addAll(Arrays.asList(dottype));
	}
	
	public void setAxis_color(String axis_color) {
		this.axis_color = axis_color;
	}
	public void setGrid_color(String grid_color) {
		this.grid_color = grid_color;
	}
	/**
	 * Stored and applied to the axis in buildJSON; the default is 20.
	 */
	public void setMax(Number max) {
		this.max = max;
	}
	public void setStroke(Integer stroke) {
		this.stroke = stroke;
	}
	public Number getSteps() {
		return steps;
	}
	/**
	 * Unlike the other axis setters, this one writes to the axis immediately.
	 */
	public void setSteps(Number steps) {
		this.steps = steps;
		radar_axis.setSteps(steps);
	}
	
}

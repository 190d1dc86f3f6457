/*
 * Builds the JSON for a single pie whose slices come from the inherited values and labels lists.
 * The constructor creates the pie with a fade animation and registers it with data. Setters push
 * options onto that pie at once, while tooltip, colours, slices, click settings and show animation
 * are applied in buildJSON.
 */
package com.galdario.ofcgwt.client.imp;

import com.galdario.ofcgwt.client.model.elements.Colors;
import com.galdario.ofcgwt.client.model.elements.PieChart;
import com.galdario.ofcgwt.client.model.elements.Tag;

import java.text.NumberFormat;

public class PieChartImp extends AbsChart{
	
	private Integer startAngle;
	private Integer radius;
	private String labelColour;
	private Float alpha;
	private Boolean gradientFill;
	private Integer animate;
	private Boolean nolabels;
	private Tag tag;
	/**
	 * animateOnShow(boolean);
	*/
	private boolean on_show=false;
	private Integer border;
	
	public String tooltip="#val# of #total#<br>#percent#\npie radius = #radius#\nKey = #key#";
	public String onClick="barClicked";	
	public String onClickText="\"{\"label\":\"#label#\",\"total\":\"#total#\",\"key\":\"#key#\",\"val\":\"#val#\"}\"";
	
	private PieChart pie=null;
	
	public PieChartImp(){
		pie=new PieChart();
		pie.setAnimation(new PieChart.PieFadeAnimation());
		data.addElements(pie);
	}
	public String buildJSON(){
		pie.setTooltip(tooltip);	
		// Falls back to the shared Colors.colours palette when no colours have been supplied.
		if(colours.size()>0){
			pie.setColours(colours);
		}else{
			pie.setColours(Colors.colours);
		}		
		// Sums only Double and Integer values; a value of any other type counts as zero here and
		// also gives a zero slice below.
		double count=0;
		for(int i=0;i<values.size();i++){
			Object o=values.get(i);
			if(o instanceof Double){
				count+=(Double)values.get(i);
			}else if(o instanceof Integer){
				count+=((Integer)values.get(i)).intValue();
			}			
		}
		// A zero total is replaced by 1 so the division below cannot produce NaN; each slice then
		// shows its raw value as a percentage, for example 0.00% when all values are zero.
		if(count==0){
			count=1;
		}
		for(int i=0;i<values.size();i++){
			// labels must have at least as many entries as values, and each entry must be a String
			// or null.
			String label=(String)labels.get(i);
			double v=0;
			Object o=values.get(i);
			if(o instanceof Double){
				v=(Double)values.get(i);
			}else if(o instanceof Integer){
				v=(double)((Integer)values.get(i)).intValue();
			}
			// With values 3 and 1 the total is 4, so the first slice gets nf.format(0.75), which
			// is 75.00% in an English locale; the output follows the default locale.
			NumberFormat nf = NumberFormat.getPercentInstance();
		    nf.setMinimumFractionDigits(2);		
			pie.addSlices(new PieChart.Slice(v,nf.format(v/count),label));
		}
		
		if(hasevent){
			if(onClick!=null)
				pie.setOnClick(onClick);		
			if(onClickText!=null)
				pie.setOnClickText(onClickText);
		}			
		
		// The animate-on-show flag and the on_show flag are both given the same value.
		pie.setAnimateOnShow(on_show);
		pie.setOn_show(on_show);
		
		if(tag!=null){
			data.addElements(tag);
		}
		return data.buildJSON().toString();
	}
	public void setStartAngle(Integer startAngle) {
		this.startAngle = startAngle;
		pie.setStartAngle(startAngle);
	}	
	public void setRadius(Integer radius) {
		this.radius = radius;
		pie.setRadius(radius);
	}	
	public void setLabelColour(String labelColour) {
		this.labelColour = labelColour;
		pie.setLabelColour(labelColour);
	}
	
	public void setAlpha(Float alpha) {
		this.alpha = alpha;
		pie.setAlpha(alpha);
	}
	
	public void setGradientFill(Boolean gradientFill) {
		this.gradientFill = gradientFill;
		pie.setGradientFill(gradientFill);
	}
	public void setNolabels(Boolean nolabels) {
		this.nolabels = nolabels;
		pie.setNoLabels(nolabels);
	}
	
	public void setBorder(Integer border) {
		this.border = border;
		pie.setBorder(border);
	}
	/**
	 * Replaces the fade animation set in the constructor with a bounce animation using the given
	 * value.
	 */
	public void setAnimate(Integer animate) {
		this.animate = animate;
		pie.setAnimation(new PieChart.PieBounceAnimation(animate));
	}
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
	public String getOnClick() {
		return onClick;
	}
	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}
	public String getOnClickText() {
		return onClickText;
	}
	public void setOnClickText(String onClickText) {
		this.onClickText = onClickText;
	}
    
	public boolean getOn_show() {
		return on_show;
	}
	public void setOn_show(boolean onShow) {
		on_show = onShow;
	}
	public Tag getTag() {
		return tag;
	}
	/**
	 * Builds a centred red 16-point tag holding one text entry at radius and angle zero; it
	 * reaches data only when buildJSON runs.
	 */
	public void setTag(String text) {
		Tag _vtag=new Tag();
		_vtag.setAlignx("center");
		_vtag.setAligny("center");
		_vtag.setRotate(0.0f);
		_vtag.setPadx(0);
		_vtag.setPady(0);
		_vtag.setColour("#FF0000");
		_vtag.setFontSize(16);
    	Tag.Tagv _tv=new Tag.Tagv(text);
    	_tv.setRadius(0.0f);
    	_tv.setAngle(0.0f);
    	_vtag.addTagv(_tv);
		tag = _vtag;
	}
	
}

package com.galdario.ofcgwt.client.imp;

import com.galdario.ofcgwt.client.model.Legend;
import com.galdario.ofcgwt.client.model.Text;
import com.galdario.ofcgwt.client.model.axis.XAxis;
import com.galdario.ofcgwt.client.model.axis.YAxis;
import com.galdario.ofcgwt.client.model.elements.BarChart;
import com.galdario.ofcgwt.client.model.elements.LineChart;
import com.galdario.ofcgwt.client.model.elements.Tag;
import com.galdario.ofcgwt.client.model.elements.dot.HollowDot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bar chart, optionally combined with line elements, built from a map of
 * element style to lists of value sets.
 */
public class BarChartImp extends AbsChart {
	/** between 0 and 1.0 **/
	private Number alpha = .5;
	/** in pixels,eg 50 **/
	private Number barwidth;

	private String xlegendtext = "Open Flash Char";
	private String ylegendtext = "Open Flash Char";
	private String legendstyle = "{color: #736AFF; font-size: 12px;}";

	/**
	 * tooltip used to display on bar or place mouse observes on,available tags
	 * are:#key# - The bar (group) key #x#- The x value #y# - The y value #val#
	 * - Same as #y# #tip# - The default ToolTip text #total# - The total value
	 * of the stack or group
	 */
	@Override
	public void setTooltip(String slice) {
		// This writes the subclass field declared below, which hides AbsChart.tooltip. buildJSON
		// reads only that field.
		this.tooltip = slice;

	}

	/**
	 * These three fields hide the same-named AbsChart fields. Assigning the inherited fields
	 * directly has no effect on the chart.
	 */
	public String tooltip = "#val#<br>(Tooltip)";

	/**
	 * javascript function called when a bar is clicked
	 */
	public String onClick = "barClicked";

	/**
	 * This is passed as the click text with a default tag set. It is only applied when hasevent is
	 * true.
	 */
	public String onClickText = "\"{\"label\":\"#label#\",\"total\":\"#total#\",\"key\":\"#key#\",\"val\":\"#val#\"}\"";

	private BarChart bar = null;
	private LineChart line = null;

	/** part of x_axis **/
	private String x_axis_color = "#CC9933";
	/** part of x_axis **/
	private String x_grid_color = "#00ff00";
	/** part of x_axis **/
	private Integer tickHeight = 5;
	/** part of x_axis **/
	private Integer x_stroke = 1;
	/**
	 * If set to a number above zero, will make the axis and labels 3D effect
	 * the bigger the number, the more 'depth' the axis gets you may find you
	 * have to adjust the number of bars on your graph to get them to fit on
	 * properly
	 */
	private Integer x_zdepth3d = 10;
	/**
	 * Defines at what steps values should be shown on the X axis, but this will
	 * be between the min and max values set with 'min' and 'max' ( if they are
	 * set ). eg, "steps": 10 will show a label at 0, 10, 20, etc. You may find
	 * that you have to adjust the step size to you bar width to make sure the
	 * bars don't overlap
	 */
	private Number x_steps;

	/**
	 * Defines whether you need a left offset the width y bar width/2.
	 */

	private Boolean x_offset;
	/**
	 * Sets a minimum limit for the X axis. If this property is not set, the
	 * axis defaults to the lowest X value specified.
	 */
	private Number x_min;
	/**
	 * Sets a maximum limit for the X axis. If this property is not set, the
	 * axis will default to highest X value specified
	 */
	private Number x_max;
	/** details on x axis of chart **/
	private XAxis _x_axis = null;
	/** part of y_axis **/
	private String y_axis_color = "#d000d0";
	/** part of y_axis **/
	private String y_grid_color = "#00ff00";
	/** part of y_axis **/
	private Integer tickLength = 3;
	/** part of y_axis **/
	private Integer y_stroke = 4;
	/**
	 * If set to a number above zero, will make the axis and labels 3D effect
	 * the bigger the number, the more 'depth' the axis gets you may find you
	 * have to adjust the number of bars on your graph to get them to fit on
	 * properly
	 */
	private Integer y_zdepth3d = 10;
	/**
	 * Defines at what steps values should be shown on the Y axis, but this will
	 * be between the min and max values set with 'min' and 'max' ( if they are
	 * set ). eg, "y_steps": 10 will show a label at 0, 10, 20, etc You may find
	 * that you have to adjust the step size to you bar width to make sure the
	 * bars don't overlap
	 */
	private Number y_steps;

	/**
	 * Defines whether you need a left offset the width y bar width/2.
	 */

	private Boolean y_offset;
	/**
	 * Sets a minimum limit for the Y axis. If this property is not set, the
	 * axis defaults to the lowest Y value specified
	 */
	private Number y_min;
	/**
	 * Sets a maximum limit for the Y axis. If this property is not set, the
	 * axis will default to highest Y value specified
	 */
	private Number y_max;

	/** displays the value labels for the axis **/
	private List y_labels = new ArrayList();
	/** details on y axis of chart **/
	private YAxis _y_axis = null;

	/**
	 * The colour of the label text, eg. #000000 (black) color
	 */
	private String label_colour;
	/**
	 * The size of the label text, eg. 12 or bigger or smaller
	 */
	private Integer label_size;

	/**
	 * rotation angle of the x axis labels
	 */
	private String rotateAngle = "-45";

	/** chart elements (bars and lines) **/
	private List e1 = new ArrayList();

	/** style of each element in e1, at the same index **/
	private List e2 = new ArrayList();

	/** style including values **/
	public Map<String, List> style_values = new HashMap<String, List>();
	Set<String> keys = null;
	Object[] styles = null;

	/**
	 * Various Element styles are:
	 * 
	 * bar bar_filled bar_glass bar_sketch bar_round_glass bar_round
	 */
	private String style = "bar_glass";

	public BarChartImp() {
		// The bar uses the field's initial style, because setStyle runs only after construction
		// and does not rebuild it. In this mode e2 stays empty, so every e2-indexed loop skips,
		// and e1 holds exactly one BarChart.
		bar = new BarChart(style);
		bar.setColour("#9933CC");
		_x_axis = new XAxis();
		_y_axis = new YAxis();

		e1.add(bar);
		data.addElements(e1);
	}

	public BarChartImp(Map<String, List> style_values) {
		this.style_values = style_values;
		keys = style_values.keySet();
		styles = keys.toArray();
		// Element order follows the HashMap key order, which is unspecified. colours, key_texts
		// and alphas are matched to elements by that order, and each value set under a key becomes
		// its own element.
		for (int i = 0; i < styles.length; i++) {
			String style = (String) styles[i];
			if ("line".equals(style)) {
				List list = style_values.get(style);
				for (int k = 0; k < list.size(); k++) {
					// The line and bar fields end up pointing at the last element created. The
					// other elements can only be reached through e1.
					line = new LineChart();
					line.setColour("#44FF44");
					line.setDotStyle(new HollowDot());
					line.setValues((List) list.get(k));
					e1.add(line);
					e2.add(style);
				}

			} else {
				List list = style_values.get(style);
				for (int k = 0; k < list.size(); k++) {
					bar = new BarChart(style);
					bar.setColour("#FF33CC");
					bar.setValues((List) list.get(k));
					e1.add(bar);
					e2.add(style);
				}
			}

		}
		_x_axis = new XAxis();
		_y_axis = new YAxis();

		// e1 and e2 grow in step, so index i in e2 always names the style of e1.get(i). The casts
		// below depend on this.
		data.addElements(e1);
	}

	@Override
	public String buildJSON() {

		// With a style map, only the per-element value sets are drawn, and the inherited values
		// list is ignored.
		if (style_values.keySet().size() != 0) {

			for (int i = 0; i < e2.size(); i++) {
				String style = (String) e2.get(i);
				if ("line".equals(style)) {
					((LineChart) e1.get(i)).setTooltip(tooltip);
				} else {
					((BarChart) e1.get(i)).setTooltip(tooltip);
				}
			}

		} else {
			((BarChart) e1.get(0)).setTooltip(tooltip);
			if (values.size() != 0) {
				bar.addValues(values);
			}
			if (colours.size() != 0) {
				((BarChart) e1.get(0)).setColour(colours.get(0));
			}
		}

		int count = e2.size();
		// The bound on count means extra colours are ignored. Null or empty entries keep each
		// element's constructor colour.
		for (int i = 0; i < colours.size() && (i < count); i++) {

			String style = (String) e2.get(i);
			if ("line".equals(style)) {
				if ((null != colours.get(i))
						&& !("".equals(colours.get(i)))) {
					((LineChart) e1.get(i)).setColour(colours.get(i));
				}
			} else {
				if ((null != colours.get(i))
						&& !("".equals(colours.get(i)))) {
					((BarChart) e1.get(i)).setColour(colours.get(i));
				}

			}
		}

		// These axis properties are copied at build time. Steps, min, max, offset and label
		// settings are instead written to the current axis object when set, so replacing the axis
		// with set_x_axis or set_y_axis afterwards drops them.
		_x_axis.setColour(x_axis_color);
		_x_axis.setGridColour(x_grid_color);
		_x_axis.setTickHeight(tickHeight);
		_x_axis.setStroke(x_stroke);
		_x_axis.setZDepth3D(x_zdepth3d);
		_x_axis.addLabels(labels);
		data.setXAxis(_x_axis);
		_y_axis.setColour(y_axis_color);
		_y_axis.setGridColour(y_grid_color);
		_y_axis.setStroke(y_stroke);
		_y_axis.setTickLength(tickLength);
		data.setYAxis(_y_axis);

		if (hasevent) {
			if (style_values.keySet().size() != 0) {

				for (int i = 0; i < e2.size(); i++) {
					String style = (String) e2.get(i);
					if ("line".equals(style)) {
						((LineChart) e1.get(i)).setOnClick(onClick);
					} else {
						if (onClick != null) {
							((BarChart) e1.get(i)).setOnClick(onClick);
						}
						if (onClickText != null) {
							((BarChart) e1.get(i)).setOnClickText(onClickText);
						}
					}
				}

			} else {
				if (onClick != null) {
					((BarChart) e1.get(0)).setOnClick(onClick);
				}
				if (onClickText != null) {
					((BarChart) e1.get(0)).setOnClickText(onClickText);
				}
			}
		}
		return data.buildJSON().toString();
	}

	public void setStyle(String style) {
		this.style = style;
	}
	
	@Override
	public void setShowlegend(Boolean showlegend) {
	  super.setShowlegend(showlegend);
	  setStyleKey();
    }
	
	private void setStyleKey() {
	  // key_texts must be filled before setShowlegend is called, because the texts are copied only
	  // at that moment.
	  if ( getShowlegend() ) {
        if (style_values.keySet().size() == 0 && key_texts.size() != 0) {
          ((BarChart) e1.get(0)).setText(key_texts.get(0));
        }
        for (int i = 0; i < key_texts.size() && (i < e2.size()); i++) {
          String style = (String) e2.get(i);
          if ((null != key_texts.get(i))
              && !("".equals(key_texts.get(i)))) {
            if ("line".equals(style)) {
              ((LineChart) e1.get(i)).setText(key_texts.get(i));
            } else {
              ((BarChart) e1.get(i)).setText(key_texts.get(i));
            }
          }
        }
      }
	}

	@Override
    public void setShowlegend(Boolean showlegend, Legend.Position pos) {
	  super.setShowlegend(showlegend, pos);
	  setStyleKey();
    }

	/**
	 * set show tag
	 * 
	 * @param showtag
	 */
	public void setShowTag(Boolean showtag) {
		if (showtag) {
			Tag tg = new Tag();
			tg.setId("1");
			tg.setAlignx("center");
			tg.setAligny("above");
			tg.setFont("Arial Unicode MS");
			tg.setFontSize(8);
			tg.setColours("#808080");
			tg.setRotate(0.0f);
			tg.setText("#y#");
			if (style_values.keySet().size() == 0 && values.size() != 0) {

				int x = 0;
				for (int i = 0; i < values.size(); i++) {
					Tag.Tagv tgv = new Tag.Tagv();
					tgv.setRotate(0.0f);
					tgv.setX(x);
					tgv.setY((Number) values.get(i));
					tgv.setAlignY("above");
					tgv.setFontSize("10");
					tg.addTagv(tgv);
					
					x++;
				}
				data.addElements(tg);
				return ;
			}
			// number of bar elements (line elements excluded)
			float numBars = e2.size();
			for (int i = 0; i < e2.size(); i++) {
				String style = (String) e2.get(i);
				if ("line".equals(style)) {
					numBars = numBars - 1 ;
				}
			}
			// seq counts bars across all keys in the same key order as the constructor, giving
			// each bar its slot position within a group.
			int seq = 1;
			for (int i = 0; i < style_values.size(); i++) {
				String style = (String) style_values.keySet().toArray()[i];
				if (!"line".equals(style)) {
					List list = style_values.get(style);
					for (int k = 0; k < list.size(); k++) {
						float p = seq;
						// barwidth must be set before tags are shown with a style map, otherwise
						// this dereference fails.
						double bw = barwidth.doubleValue();
						// horizontal offset of this bar inside its group
						double py = -bw / 2 + bw / (2.0f * numBars)
								* (2.0f * p - 1);
						seq++;

						int x = 0;
						// Each value set must be an ArrayList for this cast to succeed.
						List listvalue = (ArrayList) list.get(k);
						for (int j = 0; j < listvalue.size(); j++) {
							Tag.Tagv tgv = new Tag.Tagv();
							tgv.setRotate(0.0f);
							// x is the category index within the set, and py shifts the tag
							// sideways onto its own bar.
							tgv.setX(x + py);
							tgv.setY((Number) listvalue.get(j));
							tgv.setAlignY("above");
							tgv.setFontSize("10");
							tg.addTagv(tgv);
							x++;
						}

					}

				}

			}
			data.addElements(tg);

		}
	}

	/**
	 * show text on y axis
	 * 
	 * @param text
	 */
	public void setShowylegend(String text) {
		this.ylegendtext = text;
		data.setYLegend(new Text(text, "{color: #736AFF; font-size: 12px;}"));
	}

	/**
	 * show text on y axis
	 * 
	 * @param text
	 * @param style
	 */
	public void setShowylegend(String text, String style) {
		this.ylegendtext = text;
		this.legendstyle = style;
		data.setYLegend(new Text(text, style));
	}

	/**
	 * show text on x axis
	 * 
	 * @param text
	 */
	public void setShowxlegend(String text) {
		this.xlegendtext = text;
		data.setXLegend(new Text(text, "{color: #736AFF; font-size: 12px;}"));

	}

	/**
	 * show text on x axis
	 * 
	 * @param text
	 * @param style
	 */
	public void setShowxlegend(String text, String style) {
		this.xlegendtext = text;
		this.legendstyle = style;
		data.setXLegend(new Text(text, style));
	}

	public List getY_labels() {
		return y_labels;
	}

	/**
	 * set value between 0 and 1.0
	 * 
	 * @param alpha
	 */
	public void setAlpha(Number alpha) {
		// In the default mode this updates the single bar. In map mode the loop below covers every
		// non-line element.
		if (style_values.keySet().size() == 0) {
			((BarChart) e1.get(0)).setAlpha(alpha);
		}

		for (int i = 0; i < e2.size(); i++) {
			String style = (String) e2.get(i);
			if (!"line".equals(style)) {
				((BarChart) e1.get(i)).setAlpha(alpha);
			}

		}
	}

	/**
	 * set value between 0 and 1.0
	 * 
	 * @param alphas is a list
	 */
	public void setAlphas(List<Number> alphas) {
		if (style_values.keySet().size() == 0 && alphas.size() != 0) {
			((BarChart) e1.get(0)).setAlpha(alphas.get(0));
		} else if (style_values.keySet().size() != 0 && alphas.size() != 0) {
			for (int i = 0; i < alphas.size() && (i < e2.size()); i++) {
				String style = (String) e2.get(i);
				if (!"line".equals(style)) {
					// The empty-string test can never match a Number, so only the null check
					// filters entries.
					if ((null != alphas.get(i))
							&& !("".equals(alphas.get(i)))) {
						((BarChart) e1.get(i)).setAlpha(alphas.get(i));
					}
				}

			}

		}
	}

	/**
	 * set the width of bars
	 * 
	 * @param barwidth
	 */
	public void setBarwidth(Number barwidth) {
		this.barwidth = barwidth;
		if (style_values.keySet().size() == 0) {
			((BarChart) e1.get(0)).setBarwidth(barwidth);
		}
		for (int i = 0; i < e2.size(); i++) {
			String style = (String) e2.get(i);
			if (!"line".equals(style)) {
				((BarChart) e1.get(i)).setBarwidth(barwidth);
			}

		}
	}

	/**
	 * Has no effect.
	 * 
	 * @param barwidths
	 */
	public void setBarwidths(List<Number> barwidths) {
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
	 * an object x_axis
	 * 
	 * @param x_axis
	 */
	public void set_x_axis(XAxis x_axis) {
		this._x_axis = x_axis;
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
		getY_labels().addAll(y_labels);
		// This overload appends only the new labels to the axis. The single-label overload below
		// instead hands the whole accumulated list to the axis.
		_y_axis.addLabels(y_labels);
	}

	/**
	 * 
	 * @param label
	 */
	public void setY_labels(Object label) {
		getY_labels().addAll(Arrays.asList(label));
		_y_axis.setLabels(getY_labels());

	}

	/**
	 * an object y_axis
	 * 
	 * @param y_axis
	 */
	public void set_y_axis(YAxis y_axis) {
		this._y_axis = y_axis;
	}

	public void setX_stroke(Integer x_stroke) {
		this.x_stroke = x_stroke;
	}

	public void setX_zdepth3d(Integer x_zdepth3d) {
		this.x_zdepth3d = x_zdepth3d;
	}

	public void setY_stroke(Integer y_stroke) {
		this.y_stroke = y_stroke;
	}

	public void setY_zdepth3d(Integer y_zdepth3d) {
		this.y_zdepth3d = y_zdepth3d;
		// Only this setter pushes the y depth to the axis immediately. The x depth is applied in
		// buildJSON.
		_y_axis.setZDepth3D(this.y_zdepth3d);
	}

	public void setX_steps(Number x_steps) {
		this.x_steps = x_steps;
		_x_axis.setSteps(this.x_steps);
	}

	public void setY_steps(Number y_steps) {
		this.y_steps = y_steps;
		_y_axis.setSteps(this.y_steps);
	}

	public void setX_offset(Boolean x_offset) {
		this.x_offset = x_offset;
		_x_axis.setOffset(this.x_offset);
	}

	public void setX_min(Number x_min) {
		this.x_min = x_min;
		_x_axis.setMin(this.x_min);
	}

	public void setX_max(Number x_max) {
		this.x_max = x_max;
		_x_axis.setMax(this.x_max);
	}

	public void setY_offset(Boolean y_offset) {
		this.y_offset = y_offset;
		_y_axis.setOffset(this.y_offset);
	}

	public void setY_min(Number y_min) {
		this.y_min = y_min;
		_y_axis.setMin(this.y_min);
	}

	public void setY_max(Number y_max) {
		this.y_max = y_max;
		_y_axis.setMax(this.y_max);
	}

	public void setLabel_colour(String label_colour) {
		this.label_colour = label_colour;
		// This writes to the labels of the axis held now. A later set_x_axis discards the setting.
		_x_axis.getLabels().setColour(this.label_colour);
	}

	public void setLabel_size(Integer label_size) {
		this.label_size = label_size;
		_x_axis.getLabels().setSize(this.label_size);
	}

	/**
	 * rotation angle of the x axis labels
	 * 
	 * @param angle
	 */
	public void setRotateAngle(String angle) {
		this.rotateAngle = angle;
		_x_axis.getLabels().setRotateAngle(this.rotateAngle);
	}

	public String getOnClick() {
		return onClick;
	}

	@Override
	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	public String getOnClickText() {
		return onClickText;
	}

	@Override
	public void setOnClickText(String onClickText) {
		this.onClickText = onClickText;
	}

}

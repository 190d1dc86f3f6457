/*
 * Serves Struts requests that turn grouped counts from JfreeDAO into charts, tree nodes and paged
 * query results. getJsonStore checks an optional STATE list and turns it into an SQL IN clause,
 * then picks a pie or bar renderer. Each renderer gets a dataset and a key-to-name map from
 * getMapPieDataSet or getMapBarDataSet, saves a PNG in the session and writes JSON holding the
 * image URL, the HTML image map and the key/name pairs. TjfxTreeService writes the same grouped
 * keys as leaf nodes, and query builds a paged SQL over a configured view. Every handler writes
 * its own response body and returns null.
 */
package com.lantaria.jfree;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.target.action.QuerySeriveceAction;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.map.BaseMap;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**
 * 实现查询功能
 */
public class JfreeTjfxLinkAction extends QuerySeriveceAction {

	/**
	 * Read only in query: when true, rows are serialized with the column config from
	 * loadConfig(queryCode); otherwise the plain outJsonString overload is used.
	 */
	private boolean exportkey = false;
	/**
	 * Alias of the inner select in query. A sort field starting with this alias is applied to the
	 * outer select instead of the inner one.
	 */
	private String search_table = "search_table";

	// 获得json数据信息
	public ActionForward getJsonStore(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse rep)
			throws Exception {

		String type = request.getParameter("type");
		String unit = request.getParameter("unit");
		String name = request.getParameter("name");
		String field = request.getParameter("field");
		String imagetype = request.getParameter("imgtype");
		String node = request.getParameter("node");
		// STATE is a comma list; for example "1,'A'" becomes " and <BaseMap.state> in ( 1,'A' ) ".
		// A null or empty STATE adds no filter.
		String state = request.getParameter("STATE");
		if (state != null && !"".equals(state)) {
			// Any value that is not a plain comma list of words or single-quoted words stops the
			// request here, before it is put into the SQL text.
			if (!isSafeInList(state)) {
				throw new IllegalArgumentException("STATE");
			}
			state = " and " + BaseMap.state + " in ( " + state + " ) ";
		} else {
			state = "";
		}
		// Null, empty or "pie" draws a pie and "bar" draws a bar chart. Any other value writes
		// nothing, leaving the body empty.
		if (imagetype == null || "".equals(imagetype) || "pie".equals(imagetype)) {
			responsePieImage(name, type, unit, field, state, request, rep, node);
		}
		if ("bar".equals(imagetype)) {
			responseBarGraphImage(name, type, unit, field, state, request, rep,
					node);
		}

		// A null forward tells Struts the response has already been written.
		return null;
	}

	/**
	 * 饼状图数据
	 */
	public void responsePieImage(String name, String type, String unit, String field,
			String state, HttpServletRequest request, HttpServletResponse rep,
			String node) {

		String imgMap = "";
		String imgSrc = "";

		// The returned map holds "dataset" and "map", the raw key to display name pairs; keys with
		// no value appear under "-1".
		Map map = getMapPieDataSet(type, unit, field, state, node);
		PieDataset dataset = (PieDataset) map.get("dataset");
		PiePlot plot = new PiePlot3D((DefaultPieDataset) dataset);

		JSONArray jArray = new JSONArray();
		Map mapc = (Map) map.get("map");
		// HashMap iteration order is unspecified, so the order of the key/name list need not match
		// the slice order.
		Iterator it = mapc.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();

			JSONObject jObject = new JSONObject();
			jObject.accumulate("key", key);
			jObject.accumulate("name", mapc.get(key).toString());
			jArray.add(jObject);
		}
		JSONObject jsonData = new JSONObject();
		jsonData.accumulate("map", jArray);

		plot
				.setURLGenerator(new BkStandardPieURLGenerator(
						"javascript:Go2Urls('#name#');", "name", "pieIdex"));

		// The final true turns the legend on.
		JFreeChart chart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT,
				plot, true);

		chart.setBackgroundPaint(Color.lightGray);
		chart.setBackgroundImageAlpha(0.5f);
		chart.setTitle(new TextTitle(name, new Font("隶书", 1, 20)));
		chart.setBorderVisible(false);

		plot.setSectionOutlineStroke(new BasicStroke(0.0f));
		plot.setSectionOutlineStroke(new BasicStroke(0.0f));

		// 设值也没有数据时的显示信息
		plot.setNoDataMessagePaint(Color.blue);

		// 设置图标是否是圆的 false就是椭圆的
		plot.setCircular(true);

		plot.setLabelGap(0.01);

		plot.setBackgroundPaint(Color.white);
		plot.setLabelFont(new Font("黑体", Font.PLAIN, 12));
		plot.setBackgroundAlpha(1f);
		plot.setForegroundAlpha(0.6f);
		plot.setToolTipGenerator(new StandardPieToolTipGenerator());
		plot.setNoDataMessage("无数据显示");

		StandardEntityCollection sec = new StandardEntityCollection();
		ChartRenderingInfo info = new ChartRenderingInfo(sec);

		try {
			// Saving must come before getImageMap, because saving fills info with the chart
			// entities that the image map "useMap" is built from. The file is tied to the session
			// and served through /servlet/DisplayChart.
			String filename = ServletUtilities.saveChartAsPNG(chart, 600, 450,
					info, request.getSession());
			imgMap = ChartUtilities.getImageMap("useMap", info);
			PrintWriter out = rep.getWriter();
			imgSrc = request.getContextPath()
					+ "/servlet/DisplayChart?filename=" + filename;

			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("imgsrc", imgSrc);
			jsonObject.accumulate("imgMap", imgMap);
			// jsonData is nested as a string, not as an object, so the client must parse it a
			// second time.
			jsonObject.accumulate("jsonData", jsonData.toString());
			jsonArray.add(jsonObject);

			JSONObject jo = new JSONObject();
			jo.accumulate("imgshow", jsonArray);

			// Body shape: {"imgshow":[{"imgsrc":...,"imgMap":...,"jsonData":"..."}]}.
			out.print(jo.toString());

			out.flush();
		} catch (IOException e) {
			// On an I/O failure only the stack trace is printed, and the client gets whatever part
			// of the body was written.
			e.printStackTrace();
		}

	}

	/**
	 * 图标 格式显示
	 */
	public void responseBarGraphImage(String name, String type, String unit,
			String field, String state, HttpServletRequest request,
			HttpServletResponse rep, String node) {
		String imgMap = "";
		String imgSrc = "";

		Map map = getMapBarDataSet(type, unit, field, state, node);
		CategoryDataset dataset = (CategoryDataset) map.get("dataset");

		JSONArray jArray = new JSONArray();
		Map mapc = (Map) map.get("map");
		Iterator it = mapc.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();

			JSONObject jObject = new JSONObject();
			jObject.accumulate("key", key);
			jObject.accumulate("name", mapc.get(key).toString());
			jArray.add(jObject);
		}
		JSONObject jsonData = new JSONObject();
		jsonData.accumulate("map", jArray);

		// getMapBarDataSet puts each key in its own series, all in one category "". The bars
		// therefore stand side by side in one group and the legend tells them apart.
		JFreeChart chart = ChartFactory.createBarChart3D(name, "名称", "数量",
				dataset, PlotOrientation.VERTICAL, true, true, true);

		chart.setBackgroundPaint(Color.lightGray);

		CategoryPlot plot = chart.getCategoryPlot();

		NumberAxis numberaxis = (NumberAxis) plot.getRangeAxis();
		// Ticks are printed with no decimals, so a tick at 2.0 shows as "2".
		DecimalFormat decimalFormat = new DecimalFormat("0");
		numberaxis.setNumberFormatOverride(decimalFormat);

		CategoryAxis domainAxis = null;
		domainAxis = plot.getDomainAxis();

		plot.setDomainAxis(domainAxis);

		ValueAxis rangeAxis = plot.getRangeAxis();
		// Margins of 15% of the axis range at both ends leave room above the bars for the item
		// labels turned on below.
		rangeAxis.setUpperMargin(0.15);
		rangeAxis.setLowerMargin(0.15);

		plot.setRangeAxis(rangeAxis);

		// 设置三位图的边颜色 输出结果 只有边的颜色，背景色 与基础背景一样
		BarRenderer3D renderer = new BarRenderer3D();
		renderer.setBaseOutlinePaint(Color.BLACK);

		// 立面颜色 关键代码
		renderer.setWallPaint(Color.gray);

		// 设置 图形间的距离
		renderer.setItemMargin(0.3);
		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setBaseItemLabelsVisible(true);

		// 设置是否显示数值
		renderer.setBaseItemLabelsVisible(true);
		renderer
				.setBaseItemURLGenerator(new BKStandardCategoryURLGenerator(
						"javascript:Go2Urls('#name#');", "name", "cIndex"));
		plot.setRenderer(renderer);

		// 基数的透明度 只是设置3d画笔 或者立面的 透明度。 0 一1 之间浮点数
		plot.setForegroundAlpha(0.6f);

		StandardEntityCollection sec = new StandardEntityCollection();
		ChartRenderingInfo info = new ChartRenderingInfo(sec);

		try {
			String filename = ServletUtilities.saveChartAsPNG(chart, 600, 450,
					info, request.getSession());
			imgMap = ChartUtilities.getImageMap("useMap", info);
			PrintWriter out = rep.getWriter();
			imgSrc = request.getContextPath()
					+ "/servlet/DisplayChart?filename=" + filename;

			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("imgsrc", imgSrc);
			jsonObject.accumulate("imgMap", imgMap);
			jsonObject.accumulate("jsonData", jsonData.toString());
			jsonArray.add(jsonObject);

			JSONObject jo = new JSONObject();
			jo.accumulate("imgshow", jsonArray);

			out.print(jo.toString());

			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 饼状图 数据获取
	 * 
	 * @return map with the "dataset" and the key-to-name "map"
	 */
	private static Map getMapPieDataSet(String type, String unit, String field,
			String state, String node) {
		// Rows come back as Object[] with the key at index 0 and the count at index 1.
		DefaultPieDataset dataset = new DefaultPieDataset();
		JfreeDAO jdao = new JfreeDAO();
		Map map = new HashMap();
		List list = null;
		// For node null, empty or RS_A01, getPersonImageData is used and the STATE filter applies;
		// for any other node getImageDataUtil is used and state is ignored.
		if (node == null || "".equals(node) || "RS_A01".equals(node)) {
			list = jdao.getPersonImageData(unit, field, state);
		} else {
			list = jdao.getImageDataUtil(unit, field, node);
		}
		Map mapc = new HashMap();
		// With a null list the dataset stays empty, so the plot shows its no-data message.
		if (list == null) {
			map.put("dataset", dataset);
			map.put("map", mapc);
			return map;
		}
		for (int i = 0; i < list.size(); ++i) {
			Object[] o = (Object[]) list.get(i);
			// Concatenating with "" turns a null key into the text "null", which is why the "null"
			// comparison is needed; the key == null test itself can never be true.
			String key = o[0] + "";
			String name = "";
			// load key name
			if (key == null || "null".equals(key) || "".equals(key)) {
				name = "未填";
				// Blank keys share the id "-1", which query treats as "field is empty".
				mapc.put("-1", name);
			} else {
				// With field "sex" and node null, the dictionary name is looked up under
				// "SEX_RS_A01".
				node = node == null ? "RS_A01" : node;
				name = loadDicValue(key, node, field);
				mapc.put(key, name);
			}
			// The count must be an integer string; a value such as "3.0" throws
			// NumberFormatException.
			int counts = Integer.parseInt(o[1].toString());
			// Slices are keyed by display name, so two keys that translate to the same name keep
			// only the last count.
			dataset.setValue(name, counts);
		}
		map.put("dataset", dataset);
		map.put("map", mapc);
		return map;
	}

	/**
	 * 图形 数据获取
	 * 
	 * @return map with the "dataset" and the key-to-name "map"
	 */
	private static Map getMapBarDataSet(String type, String unit, String field,
			String state, String node) {
		// Same loading and translating as getMapPieDataSet, but into a category dataset for the
		// bar chart.
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		JfreeDAO jdao = new JfreeDAO();
		Map map = new HashMap();
		List list = null;
		if (node == null || "".equals(node) || "RS_A01".equals(node)) {
			list = jdao.getPersonImageData(unit, field, state);
		} else {
			list = jdao.getImageDataUtil(unit, field, node);
		}
		Map mapc = new HashMap();
		if (list == null) {
			map.put("dataset", dataset);
			map.put("map", mapc);
			return map;
		}
		for (int i = 0; i < list.size(); ++i) {
			Object[] o = (Object[]) list.get(i);
			String key = o[0] + "";
			String name = "";
			// load key name
			if (key == null || "null".equals(key) || "".equals(key)) {
				name = "未填";
				mapc.put("-1", name);
			} else {
				node = node == null ? "RS_A01" : node;
				name = loadDicValue(key, node, field);
				mapc.put(key, name);
			}
			int counts = Integer.parseInt(o[1].toString());
			// Each name becomes a row (series) with the single column "". A repeated name
			// overwrites the earlier value.
			dataset.addValue(counts, name, "");
		}
		map.put("dataset", dataset);
		map.put("map", mapc);
		return map;
	}

	/**
	 * 树形结构加载 json数据信息
	 */
	public ActionForward TjfxTreeService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		request.getParameter("type");
		String unit = request.getParameter("unit");
		String field = request.getParameter("field");
		String node = request.getParameter("node");
		String state = request.getParameter("STATE");
		if (state != null && !"".equals(state)) {
			if (!isSafeInList(state)) {
				throw new IllegalArgumentException("STATE");
			}
			// Same check as getJsonStore, with slightly different spacing around the list.
			state = " and " + BaseMap.state + " in (" + state + ")";
		} else {
			state = "";
		}

		JfreeDAO dao = new JfreeDAO();
		String rs = null;
		List list = null;
		if (node == null || "".equals(node) || "RS_A01".equals(node)) {
			list = dao.getPersonImageData(unit, field, state);
		} else {
			list = dao.getImageDataUtil(unit, field, node);
		}
		if (list != null) {
			rs = "[";
			for (int i = 0; i < list.size(); ++i) {
				Object[] o = (Object[]) list.get(i);
				// id keeps the raw key while text gets the translated name. Blank keys get id "-1"
				// and the placeholder label.
				String id = o[0] + "";
				// load key name
				String name = o[0] + "";
				if (name == null || "null".equals(name) || "".equals(name)) {
					name = "未填";
					id = "-1";
				} else {
					node = node == null ? "RS_A01" : node;
					name = loadDicValue(name, node, field);
				}
				// A comma is added after every element except the last. Two rows give
				// [{"text":"A","leaf":true,"id":"1"},{"text":"B","leaf":true,"id":"2"}].
				if (i == list.size() - 1) {
					rs += "{\"text\":\"" + name + "\""
							+ ",\"leaf\":true,\"id\":\"" + id + "\"}";
				} else {
					rs += "{\"text\":\"" + name + "\""
							+ ",\"leaf\":true,\"id\":\"" + id + "\"},";
				}
			}
			rs += "]";

		}
		PrintWriter out = httpServletResponse.getWriter();

		// A null list writes "{[]}", while an empty list writes "[]".
		out.println(rs == null ? "{[]}" : rs);

		out.flush();

		return null;
	}
	
	
	@Override
	public ActionForward query(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tabCode =request.getParameter("tabCode");
		String queryCode = request.getParameter("queryCode");
		String field = request.getParameter("field");
		
		
		// queryCode and field are both required; a blank one throws RuntimeException with that
		// blank value as its message.
		if (StringUtils.isBlank(queryCode))
			throw new RuntimeException(queryCode);
		if (StringUtils.isBlank(field))
			throw new RuntimeException(field);
			
		
		String sort = request.getParameter("sort");
		String dir = "ASC";
		if (request.getParameter("dir") != null) {
			dir =request.getParameter("dir");
		}
		// Any dir other than DESC (in any case) falls back to ASC.
		if (!"DESC".equalsIgnoreCase(dir))
			dir = "ASC";
		String sortfileds=null;
		if (sort != null && !"".equals(sort)) {
			// A requested sort column is resolved through getSortField for this queryCode; without
			// one the query's default sort fields are used.
			sortfileds=getSortField(queryCode, sort);
		} else {
			sortfileds=getDefaultSortField(queryCode);
		}

		DBRow r=getViewTables(queryCode);
		// The view config row gives MAINTABLE and an optional LEFTJOINSTR. They are joined with a
		// space to form the FROM list.
		String leftjoin=r.getField("LEFTJOINSTR").getValue()!=null?r.getField("LEFTJOINSTR").getValue().toString():"";
		String table=r.getField("MAINTABLE").getValue().toString().trim();

		String tables= table+" "+leftjoin ;
		List ql=null;
		String sqltext = request.getParameter("sqltext");
		// Only a non-blank sqltext selects the advanced query list. Element 4 of either list is
		// appended after the inner FROM, and element 5 after the outer alias.
		if (StringUtils.isBlank(sqltext)) {
			ql=getSimpleQuery(request);
		} else {
			 ql=getAdvanceQuery(request);
		}
		
		// Paging defaults to start 0 and limit 20. Non-numeric values throw when parsed at the
		// output call.
		String start =request.getParameter("start")==null?"0":request.getParameter("start");
		String limit = request.getParameter("limit")==null?"20":request.getParameter("limit");
		
		String fieldVal = request.getParameter(field);
		String whempty = "";
		
		String fileds=getSearchField(queryCode);
		// A missing or empty value, or "-1" (the id given to blank keys by the chart and tree
		// data), selects rows where tabCode.field is null, empty or starts with a space.
		if (fieldVal == null || "".equals(fieldVal) || "-1".equals(fieldVal)) {
			// tabCode and field go straight into the SQL here, so each must be a plain identifier.
			if (!isIdentifier(tabCode) || !isIdentifier(field)) {
				throw new IllegalArgumentException("tabCode/field");
			}
			whempty = " and (" + tabCode + "." + field + " is  null or " + tabCode
					+ "." + field + " = '' or "+ tabCode
					+ "."+ field + " like ' %')";
		} 
		//查询
		String sql="select distinct "+fileds+" from "+tables+(String)ql.get(4)+" "+whempty;
		
		//sql中的排序字段不能为null
		if(sortfileds!=null && !"".equals(sortfileds) && sortfileds.indexOf(search_table)!=0){
			sql+=" order by "+sortfileds+" "+dir;
		}
		sql="select * from ("+sql+") "+search_table+" "+ql.get(5);
		
	
		
		if(sortfileds!=null && !"".equals(sortfileds) && sortfileds.indexOf(search_table)==0){
			sql+=" order by "+sortfileds+" "+dir;
		}
		
		
		// The count wraps the full query, ordering included, so the total matches the filtered
		// rows without paging.
		String sizesql="select count(*) as count  from ("+sql+")  c_t";
		
		// bo is the data helper inherited from QuerySeriveceAction. output applies start and limit
		// to the row list.
		Collection co=bo.output(sql, Integer.parseInt(start), Integer.parseInt(limit));
		System.out.println("tjfx: "+sql);
		long size=bo.getSize(sizesql);
		
		PrintWriter out = response.getWriter();
		// Body shape: {'totalPorperty':'<size>', 'data':<rows>}, with single-quoted keys and the
		// size written as a string.
		out.print("{'totalPorperty':'");
		out.print(size);
		out.print("', 'data':");
		if(exportkey){
		out.print(bo.outJsonString(co,loadConfig(queryCode)));
		}else{
			out.print(bo.outJsonString(co));
		}
		out.print("}");
		

		return null;
	}

	private static boolean isSafeInList(String list) {
		// Accepts items that are words or single-quoted words (possibly empty), separated by
		// commas with optional spaces. "1, 2,'A'" passes; "1 or 1" fails because an item cannot
		// contain spaces.
		return list.matches("\\s*('\\w*'|\\w+)(\\s*,\\s*('\\w*'|\\w+))*\\s*");
	}

	private static boolean isIdentifier(String name) {
		// Requires a letter or underscore followed by letters, digits or underscores. Null returns
		// false.
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
	}

	/**
	 * Translates a value (or a comma separated list of values) into its
	 * dictionary name; values without a dictionary entry are returned as is.
	 */
	public static String loadDicValue(String value, String tabCode,
			String FieldID) {
		// The dictionary name is looked up before the value is checked, so FieldID and tabCode
		// must be non-null even when value is empty.
		BaseDictionary dictionary = (BaseDictionary) DictionaryInstanse.getInstance()
				.getDictionaryIndex().get("SYSTARDIC");
		String dicname = dictionary.getName(FieldID.toUpperCase() + "_"
				+ tabCode.toUpperCase());
		if (value == null || value.equals("")) {
			return "";
		} else {
			// With no dictionary registered for FIELD_TABLE, or a missing dictionary, the raw
			// value is returned unchanged.
			if (dicname == null || dicname.equals("")) {
				return value;
			}
			dictionary = (BaseDictionary) DictionaryInstanse.getInstance()
					.getDictionaryIndex().get(dicname);

			if (dictionary == null) {
				return value;
			} else if (value.indexOf(",") >= 0) {
				String rs = "";
				String[] params = value.split(",");
				if (params.length > 0) {
					for (int i = 0; i < params.length; i++) {
						if (i > 0) {
							rs = rs + ",";
						}
						String param = params[i];
						String vs = dictionary.getName(param);
						rs += (vs == null ? param : vs);
					}
					return rs;
				} else {
					return rs;
				}

			} else {
				String vs = dictionary.getName(value);
				return (vs == null ? value : vs);
			}

		}

	}

}

/*
 * Serves chart and list requests for grouped record counts. queryData builds a two-level SQL that
 * counts distinct records per value of one requested column, translates each value through a
 * dictionary, and merges null or blank values into a single "-1" row. getJsonStore renders those
 * rows as a 3D pie or bar chart PNG kept in the session, then writes its URL, HTML image map and
 * key/name pairs as JSON. TjfxTreeService writes the same rows as leaf tree nodes. query lists the
 * records for one chosen value, paged and with a total count, where the value "-1" selects records
 * whose column is empty.
 */
package com.lantaria.jfree.part;

import com.galdario.target.action.QuerySeriveceAction;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.lantaria.jfree.BKStandardCategoryURLGenerator;
import com.lantaria.jfree.BkStandardPieURLGenerator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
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

public class JfreeTjfxQueryAction extends QuerySeriveceAction {
	
/**
 * Forced to true inside query before query reads it, so query always takes the config-aware JSON
 * output branch.
 */
private boolean exportkey=false;
/**
 * Alias of the outer derived table in query; a sort expression that starts with this text is
 * applied outside that wrapper, any other one inside it.
 */
private String search_table="search_table";
	/**
	 * Entry point for chart requests; it always returns null, so Struts does no forward and the
	 * body is written directly. queryCode, tabCode and field must be non-blank, else a
	 * RuntimeException carrying the blank value is thrown. A missing or empty imgtype draws a pie,
	 * and any imgtype other than pie or bar writes nothing.
	 */
	public ActionForward getJsonStore(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			 throws Exception {
		String queryCode=request.getParameter("queryCode");
		String tabCode=request.getParameter("tabCode");
		String field=request.getParameter("field");
		
		
		if(StringUtils.isBlank(queryCode))
			throw new RuntimeException(queryCode);
		if(StringUtils.isBlank(tabCode))
			throw new RuntimeException(tabCode);
		if(StringUtils.isBlank(field))
			throw new RuntimeException(field);
				
		String name = request.getParameter("name");
		String imagetype=request.getParameter("imgtype");
		if(name==null || "".equals(name))
			name="图形标题";
		
		if(imagetype==null || "".equals(imagetype) || "pie".equals(imagetype))
			responsePieImage(name,request,response);
		else if("bar".equals(imagetype))
			responseBarGraphImage(name,request,response);
		return null;
	}
	/**
	 * Builds the pie from queryData's rows: slice labels are the dictionary names, and the
	 * key/name list lets the client map a name back to its raw value. Writes {"imgshow":[{imgsrc,
	 * imgMap, jsonData}]}; an IOException while saving or writing is only printed, which can leave
	 * the response empty.
	 */
	private void responsePieImage(String name,HttpServletRequest request, HttpServletResponse response) throws Exception {
		String imgMap="";
		String imgSrc="";
		Map map = getMapPieDataSet(request,response);
		PieDataset dataset = (PieDataset) map.get("dataset");
		PiePlot plot = new PiePlot3D((DefaultPieDataset) dataset);
		
		JSONArray jArray=new JSONArray(); 
		// Keys are the raw column values (with "-1" for the merged empty group) and values are the
		// translated names; it is a HashMap, so the JSON list follows no fixed order.
		Map mapc= (Map) map.get("map");
		Iterator it = mapc.keySet().iterator();
		String key;
		JSONObject jObject;
		while(it.hasNext()){
			key = (String) it.next();
			jObject = new JSONObject();
			jObject.accumulate("key", key);
			jObject.accumulate("name", mapc.get(key).toString());
			jArray.add(jObject);
		}
		JSONObject jsonData = new JSONObject();
		jsonData.accumulate("map", jArray);
		// Slice links in the image map are produced from this javascript: template by
		// BkStandardPieURLGenerator.
		plot.setURLGenerator(new BkStandardPieURLGenerator("javascript:Go2Urls('#name#');","name","pieIdex"));
		
		// The empty title is replaced two lines below by one using the given name and font; the
		// true flag turns on the legend.
		JFreeChart chart = new JFreeChart("",JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		chart.setBackgroundPaint(Color.lightGray);
		chart.setTitle(new TextTitle(name, new Font("隶书", Font.BOLD, 20)));
		
		plot.setSectionOutlineStroke(new BasicStroke(0f));
		plot.setSectionOutlineStroke(new java.awt.BasicStroke(0.0f));
		plot.setNoDataMessagePaint(Color.blue);
		plot.setCircular(true);
		plot.setLabelGap(0.01);
		plot.setLabelFont(new Font("黑体", Font.PLAIN, 12));
		plot.setBackgroundAlpha(1.0f);
		plot.setForegroundAlpha(0.6f);
		plot.setToolTipGenerator(new StandardPieToolTipGenerator());
		plot.setNoDataMessage("无数据显示");
		StandardEntityCollection  sec = new StandardEntityCollection();
	    // The entity collection records each slice's area while the PNG is rendered, and
	    // getImageMap turns those areas into the useMap markup, so info must go through
	    // saveChartAsPNG first.
	    ChartRenderingInfo info = new ChartRenderingInfo(sec);
		try {
			// ServletUtilities writes a temporary PNG tied to the session and returns its file
			// name, which is appended to the DisplayChart URL below.
			String filename = ServletUtilities.saveChartAsPNG(chart, 600, 450,info, request.getSession());
			imgMap = ChartUtilities.getImageMap("useMap", info);
			 PrintWriter out=response.getWriter();
			 imgSrc=request.getContextPath() + "/servlet/DisplayChart?filename=" + filename;
			 JSONArray jsonArray=new JSONArray();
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
	 * Same flow and JSON shape as the pie variant, but each translated name becomes its own series
	 * in a single empty-named category. The bars therefore stand side by side, with one legend
	 * entry per name.
	 */
	private void responseBarGraphImage(String name,HttpServletRequest request, HttpServletResponse response) throws Exception {
		String imgMap="";
		String imgSrc="";
		Map map = getMapBarDataSet(request,response);
		CategoryDataset dataset = (CategoryDataset) map.get("dataset");
		
		JSONArray jArray=new JSONArray(); 
		Map mapc= (Map) map.get("map");
		Iterator it = mapc.keySet().iterator();
		String key;
		JSONObject jObject;
		while(it.hasNext()){
			key = (String) it.next();
			jObject = new JSONObject();
			jObject.accumulate("key", key);
			jObject.accumulate("name", mapc.get(key).toString());
			jArray.add(jObject);
		
		}
		JSONObject jsonData = new JSONObject();
		jsonData.accumulate("map", jArray);
		// The three trailing flags enable legend, tooltips and URLs; URLs are needed for the image
		// map links set on the renderer below.
		JFreeChart chart = ChartFactory.createBarChart3D(name,	"名称", "数量", dataset, PlotOrientation.VERTICAL, true, true,true);
		chart.setBackgroundPaint(Color.lightGray);
		CategoryPlot plot = chart.getCategoryPlot();
		
		NumberAxis numberaxis = (NumberAxis) plot.getRangeAxis();
		// The pattern "0" prints range-axis ticks as whole numbers, which suits integer counts.
		DecimalFormat decimalFormat = new DecimalFormat("0");  
		numberaxis.setNumberFormatOverride(decimalFormat);
		CategoryAxis domainAxis = plot.getDomainAxis();
		plot.setDomainAxis(domainAxis);
		ValueAxis rangeAxis = plot.getRangeAxis();
		// Adds 15% of the data range as margin above and below the bars.
		rangeAxis.setUpperMargin(0.15);
		rangeAxis.setLowerMargin(0.15);
		plot.setRangeAxis(rangeAxis);
		
		// A fresh renderer replaces the one created by createBarChart3D, so every renderer setting
		// must be made here; the item labels show each bar's count.
		BarRenderer3D renderer = new BarRenderer3D();
		renderer.setBaseOutlinePaint(Color.BLACK);
		renderer.setWallPaint(Color.gray);
		renderer.setItemMargin(0.3);
		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setBaseItemLabelsVisible(true);
		renderer.setBaseItemLabelsVisible(true);
		// Bar links in the image map come from this template via BKStandardCategoryURLGenerator.
		renderer.setBaseItemURLGenerator(new BKStandardCategoryURLGenerator("javascript:Go2Urls('#name#');","name","cIndex"));
		plot.setRenderer(renderer);
		plot.setForegroundAlpha(0.5f);
		
		 ChartRenderingInfo info = new ChartRenderingInfo(
		            new StandardEntityCollection());
		try {
			String filename = ServletUtilities.saveChartAsPNG(chart, 600, 450,info, request.getSession());
			imgMap = ChartUtilities.getImageMap("useMap", info);
			 PrintWriter out=response.getWriter();
			 imgSrc=request.getContextPath() + "/servlet/DisplayChart?filename=" + filename;
			 JSONArray jsonArray=new JSONArray();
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
	 * Turns queryData's {key, name, count} rows into a pie dataset plus a key-to-name map, and
	 * returns both under "dataset" and "map" even when there are no rows, so callers never get a
	 * null entry. The count is parsed from its string form, and a non-integer throws
	 * NumberFormatException.
	 */
	private Map getMapPieDataSet(HttpServletRequest request, HttpServletResponse response) throws Exception{
		DefaultPieDataset dataset = new DefaultPieDataset();
		Map map=new HashMap();
		Collection co = queryData(request,response);
		JfreeTjfxQueryUtil dbUtil;
		Iterator it;
		Object[] objs=null;
		DBRow dbrow=null;
		DataField outField=null;
		String name="";
		String key = "";
		int counts=0;
		Map  mapc = new HashMap();
		if(co!=null && !co.isEmpty()){
			dbUtil=new JfreeTjfxQueryUtil();
			it = co.iterator();
			while(it.hasNext()){
				counts=0;
				key = "";
				name = "";
				objs=(Object[]) it.next();
				
				key=objs[0].toString();//ID
				name=objs[1].toString();//value
				counts=Integer.parseInt(objs[2].toString());
				// Slices are keyed by name: two keys with the same translated name leave only the
				// later count in the pie, while both stay in the key map.
				dataset.setValue(name, counts);
				mapc.put(key,name);
			}
			map.put("dataset", dataset);
			map.put("map",mapc);	
			return map;
		}else{
			map.put("dataset", dataset);
			map.put("map",mapc);
			return map;
		}
	}
	/**
	 * Same contract as getMapPieDataSet, but it fills a category dataset.
	 */
	private Map getMapBarDataSet(HttpServletRequest request, HttpServletResponse response) throws Exception{
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		Map map=new HashMap();
		Collection co = queryData(request,response);
		JfreeTjfxQueryUtil dbUtil;
		Iterator it;
		Object[] objs=null;
		String name="";
		String key = "";
		int counts=0;
		Map  mapc = new HashMap();
		if(co!=null && !co.isEmpty()){
			dbUtil=new JfreeTjfxQueryUtil();
			it = co.iterator();
			while(it.hasNext()){
				counts=0;
				key = "";
				name = "";
				objs=(Object[]) it.next();
				
				key=objs[0].toString();//ID
				name=objs[1].toString();//value
				counts=Integer.parseInt(objs[2].toString());
				// The row key is the name and the column key is the empty string; a repeated name
				// overwrites the earlier value.
				dataset.addValue(counts, name, "");
				mapc.put(key,name);
			}
			map.put("dataset", dataset);
			map.put("map",mapc);
			return map;
		}else{
			map.put("dataset", dataset);
			map.put("map",mapc);
			return map;
		}
		
	}
/**
 * Writes queryData's rows as a JSON array of {text: name, leaf: true, id: raw value} nodes, or []
 * when there are none, and returns null so no forward occurs. Example: a row {"M", "Male", 5}
 * becomes {"text":"Male","leaf":true,"id":"M"}.
 */
public ActionForward TjfxTreeService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
	Collection co = queryData(request,response);
	JSONArray jArray=new JSONArray(); 
	PrintWriter out=response.getWriter();
	if(co!=null && !co.isEmpty()){
		Iterator it = co.iterator();
		Object[] objs=null;
		JSONObject jObject=null;
		String name="";
		String id = "";
		while(it.hasNext()){
			id = "";
			name = "";
			
			objs=(Object[]) it.next();
			jObject = new JSONObject();
			id=objs[0].toString();//ID
			name=objs[1].toString();//value
			jObject.accumulate("text", name);
			jObject.accumulate("leaf", true);
			jObject.accumulate("id", id);
			jArray.add(jObject);
		}
		out.print(jArray.toString());
		return null;
	}else{
		out.print(jArray.toString());
		return null;
	}
	
	

}
/**
 * 
 * 功能：按字段分组统计记录数
 * @param request
 * @param response
 * @return
 * @throws Exception
 */
private Collection queryData(HttpServletRequest request, HttpServletResponse response) throws Exception {
	// Returns rows {raw value, display name, Integer count}, one per non-empty value of the
	// requested column. When the sum for null or blank values is above zero, one extra {"-1",
	// "未填", sum} row is added. The list is empty when field is absent or no SQL was built.
	request.setCharacterEncoding("UTF-8");
	String tabCode=request.getParameter("tabCode");
	String filed=request.getParameter("field");
	String queryCode=request.getParameter("queryCode");
	

	if(StringUtils.isBlank(queryCode))
		throw new RuntimeException(queryCode);
	String cn = request.getParameter("cn");
	Hashtable operatorH = new Hashtable();
	// Applies only to SEARCH_RS_PERSON with a cn parameter: cn "0" sets "=" for NID and MID, and
	// any other cn sets "r-like". The table is passed to setOperatorH before the query list is
	// built.
	if("SEARCH_RS_PERSON".equals(queryCode) && cn!=null ){
		if("1".equals(cn)){
			operatorH.put("NID", "r-like");
			operatorH.put("MID", "r-like");
		}else if("0".equals(cn)){
			operatorH.put("NID", "=");
			operatorH.put("MID", "=");
		}else{
			operatorH.put("NID", "r-like");
			operatorH.put("MID", "r-like");
		}
	}
	setOperatorH(operatorH);
	setExportkey(true);
	// field and tabCode are spliced into SQL text, so each must contain only letters, digits, _, $
	// or #; a null value skips the check.
	if(filed!=null && !isSqlName(filed))
		throw new RuntimeException(filed);
	if(tabCode!=null && !isSqlName(tabCode))
		throw new RuntimeException(tabCode);
	List ql = null;
	// A blank sqltext chooses the simple query list, otherwise the advanced one; elements 3, 4 and
	// 5 of that list are spliced into the SQL below.
	String sqltext=request.getParameter("sqltext");
	if(StringUtils.isBlank(sqltext))
		ql = getSimpleQuery(request);
	else
		ql = getAdvanceQuery(request);
	
	
	String tempTable = "tempTable";
	String tempFiled = filed;
	
	String sql = null;
	// The inner query takes each distinct (ID, value) pair, so a record multiplied by joins counts
	// once, and the outer query counts records per value. Example with tabCode T and field SEX:
	// select tempTable.SEX , count(1) as TOTAL from ( select distinct T.ID, T.SEX as SEX from
	// ql[3] ql[4] ) tempTable ql[5] group by tempTable.SEX order by tempTable.SEX.
	if(filed!=null && ql!=null){
		filed = tabCode+"."+filed;
		sql = "select distinct "+tabCode+".ID, " +filed+" as " + tempFiled + " from " + ql.get(3) +" "+ ql.get(4);	
	
		sql = "select "+tempTable+"."+tempFiled+" , count(1) as TOTAL from ( " +sql + " ) " +
				tempTable + " " +
				ql.get(5)+
				" group by "+tempTable+"."+tempFiled+" order by " + 
				tempTable+"."+tempFiled;
	}
	
		Collection query=null;
		List lquery = new ArrayList();
		Object[] obj=null;
		if(sql!=null){
			JfreeTjfxQueryUtil dbUtil=new JfreeTjfxQueryUtil();
			query=dbUtil.output(sql, null);
			if(query!=null){
				Iterator itr=query.iterator();
				int wt=0;
				DBRow dbrow=null;
				DataField outField=null;
				String id = "";
				String name = "";
				while(itr.hasNext()){
					dbrow=(DBRow)itr.next();
					id="";
					name="";
					// Each row holds the grouped value and TOTAL, possibly with a ROWNUM_ column;
					// only the grouped value is turned into a result entry.
					for(int i=0;i<dbrow.size();i++){
						outField=(DataField)dbrow.get(i);
						if(outField.getFieldID().equals("ROWNUM_")) continue;
						if("TOTAL".equals(outField.getFieldID())) continue;
						// Null and whitespace-only values are not listed on their own; their
						// counts are summed into wt. Example: groups (null, 3), (' ', 2) and ('M',
						// 5) yield {M, name of M, 5} and {-1, 未填, 5}.
						if(outField.getValue()==null)
							wt+=Integer.parseInt(dbrow.getValue("TOTAL").toString());
						else  if("".equals(outField.getValue().toString().trim())){
							wt+=Integer.parseInt(dbrow.getValue("TOTAL").toString());
								
						}else{
									//获得实际名称 value
									name = dbUtil.loadDicValue(outField.getValue().toString(),outField.getFieldID(),request.getParameter("tabCode"));
									
									// Element 0 keeps the raw value as the key and element 1 holds
									// the dictionary name used as the label.
									obj = new Object[3];
									obj[0] = outField.getValue();
									obj[1] = name;
									obj[2] = Integer.parseInt(dbrow.getValue("TOTAL").toString());
									lquery.add(obj);
							}
						}
					}
				// The "-1" key matches the empty-value filter in query, which selects records
				// whose column is null, '' or begins with a space.
				if(wt>0)
				{
					obj = new Object[3];
					obj[0] = "-1";//-1表示没选择
					obj[1] = "未填";
					obj[2] = wt;
					lquery.add(obj);
				}
				return lquery;
				}
			}

		return lquery;

}
	
	/**
	 * Accepts a non-empty string made only of Unicode letters, digits, '_', '$' and '#'; null or
	 * empty returns false.
	 */
	private static boolean isSqlName(String s) {
		if(s==null || s.length()==0)
			return false;
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			if(!Character.isLetterOrDigit(c) && c!='_' && c!='$' && c!='#')
				return false;
		}
		return true;
	}

	/**
	 * Lists the records behind one chart entry, paged by start (default 0) and limit (default 20);
	 * non-numeric values throw NumberFormatException when parsed. Writes {'totalPorperty':'count',
	 * 'data':rows} with single-quoted keys, so the client must accept JavaScript-literal syntax
	 * rather than strict JSON. It returns null.
	 */
	@Override
	public ActionForward query(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tabCode=request.getParameter("tabCode");
		String queryCode=request.getParameter("queryCode");
		String field=request.getParameter("field");
		
		
		if(StringUtils.isBlank(queryCode))
			throw new RuntimeException(queryCode);
		if(StringUtils.isBlank(field))
			throw new RuntimeException(field);
		
		String cn = request.getParameter("cn");
		Hashtable operatorH = new Hashtable();
		if("SEARCH_RS_PERSON".equals(queryCode) && cn!=null ){
			if("1".equals(cn)){
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
			}else if("0".equals(cn)){
				operatorH.put("NID", "=");
				operatorH.put("MID", "=");
			}else{
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
			}
		}
		setOperatorH(operatorH);
		setExportkey(true);
		exportkey=true;

		String sort = request.getParameter("sort");
		String dir=  "ASC";
		if(request.getParameter("dir")!=null)
			dir = request.getParameter("dir");
		// only ASC/DESC may reach the order by clause
		if(!"DESC".equalsIgnoreCase(dir))
			dir = "ASC";
		String sortfileds = null;
		if(sort==null || "".equals(sort)){
			sortfileds = getDefaultSortField(queryCode);
		}else{
			sortfileds = getSortField(queryCode, sort);
		}
		
		
		DBRow r=getViewTables(queryCode);
		// A null LEFTJOINSTR means no joins; the main table name is trimmed and the join text is
		// appended after a space.
		String leftjoin= r.getField("LEFTJOINSTR").getValue()!=null?r.getField("LEFTJOINSTR").getValue().toString():"";
		String table=r.getField("MAINTABLE").getValue().toString().trim();
		String tables=table+" "+leftjoin;
		List ql = null;
		String sqltext=request.getParameter("sqltext");
		if(StringUtils.isBlank(sqltext))
			ql = getSimpleQuery(request);
		else
			ql = getAdvanceQuery(request);
		
		String start=request.getParameter("start")==null?"0":request.getParameter("start");
		String limit=request.getParameter("limit")==null?"20":request.getParameter("limit");
		
		
		if(!isSqlName(field))
			throw new RuntimeException(field);
		if(tabCode!=null && !isSqlName(tabCode))
			throw new RuntimeException(tabCode);
		// The selected value arrives in a parameter named after the field itself. Null, empty or
		// "-1" (the key queryData gives the merged empty group) adds a filter for null, '' or a
		// leading space.
		String fieldVal=request.getParameter(field);
		String whempty="";
	
	
		String fileds=getSearchField(queryCode);
		if(fieldVal==null   || "".equals(fieldVal) || "-1".equals(fieldVal)){
			whempty=" and ("+tabCode+"."+field+" is  null "+" or "+tabCode+"."+field+" = '' or "	+tabCode+"."+field+" like ' %')";
		}
		// Element 4 of ql follows the view's own table list directly; element 3 is not used here.
		String sql="select distinct "+fileds+" from "+tables+ql.get(4)+" "+whempty;
		// indexOf(...) != 0 means the sort expression does not start with search_table, so it is
		// ordered inside. One that names the wrapper alias, such as search_table.NAME, is ordered
		// after the wrap, at the outer level where element 5 is applied.
		if(sortfileds !=null && !"".equals(sortfileds)  && sortfileds.indexOf(search_table) != 0)
		   sql += " order by "+sortfileds+" "+dir;
		
			sql="select * from ("+sql+") "+search_table+" "+ ql.get(5) ;
			
		if(sortfileds !=null && !"".equals(sortfileds)  && sortfileds.indexOf(search_table) == 0)
			{
			  sql += " order by "+sortfileds+" "+dir;

			} 
		  // The count wraps the full query, including element 5, so totalPorperty reflects the
		  // whole filtered result rather than just the page.
		  String sizesql="select count(*) as count  from ("+sql+")  c_t";
		 
		  // The page window is passed separately to output, so the SQL itself carries no paging.
		  Collection co=bo.output(sql,Integer.parseInt(start),Integer.parseInt(limit));
		  long size=bo.getSize(sizesql);
		  	PrintWriter out=response.getWriter();
			out.print("{'totalPorperty':'");
			out.print(size);
			out.print("', 'data':");
		if(exportkey)
			out.print(bo.outJsonString(co,loadConfig(queryCode)));
		else{
			out.print(bo.outJsonString(co));
		}
			out.print("}");
			return null;
	
	
	}
}

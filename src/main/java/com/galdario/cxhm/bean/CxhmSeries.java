/*
 * Keeps an ordered chain of CxhmSerie steps and the shared data each step needs. Before a step is
 * appended, addCxhmSerie gives it its index, the SQL of the current last step, the relation list
 * and sub-table map loaded in the constructor, and the session, then runs its calculation. pos is
 * reset to the list size after every add, back and clear. Call setUsession before adding steps,
 * since each step takes the session held at that moment.
 */
package com.galdario.cxhm.bean;

import com.galdario.nrp.bean.TargetRelation;
import com.galdario.nrp.model.TargetRelationDAO;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.passport.UserSession;
import com.galdario.tjfx.cal.TjCellCalException;
import com.galdario.util.AgentLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import net.sf.json.JSONObject;

public class CxhmSeries implements Serializable, Cloneable {

	private UserSession usession;
	public UserSession getUsession() {
		return usession;
	}

	public void setUsession(UserSession usession) {
		this.usession = usession;
	}

	
	
	/**
	 * tr and hisSub are loaded once here, and every step added later receives these same
	 * references rather than its own lists.
	 */
	public CxhmSeries() {
		pos = 0;
		new TargetRelationDAO();
		tr = NrpUtils.getRelation();
		hisSub = NrpUtils.getSubTables();
	}

	public void clear() {
		this.calseries.clear();
		pos = calseries.size();
	}

	/**
	 * With no earlier steps presql stays "", so the first step chains from nothing. Example: with
	 * two steps held, the new one gets index 2 and the SQL of step 1. If Calc throws, the step is
	 * not appended and pos keeps its old value.
	 */
	public void addCxhmSerie(CxhmSerie serie) throws TjCellCalException {
		String presql = "";
		if(calseries.size()>0){
			CxhmSerie _serie =calseries.get(calseries.size()-1);
			presql = _serie.getCalSql();
		}
		
		serie.setPos(calseries.size());
		serie.setTr(getTr());
		serie.setHisSub(getHisSub());
		serie.setPresql(presql);
		serie.setUsession(this.usession);
		//开始计算结果项
		serie.Calc();
		this.calseries.add(serie);
		pos = calseries.size();
		AgentLogger.info("pos=" + pos);
	}

	/**
	 * Keeps only the first _pos steps. Example: with 5 steps and _pos 2, indexes 2 to 4 are
	 * removed and pos becomes 2. A negative _pos, or one above pos, leaves the list unchanged.
	 */
	public void backCxhmSerie(int _pos) {
		if (_pos < 0)
			return;
		if (_pos > pos)
			return;
		while (calseries.size() > _pos) {
			this.calseries.remove(_pos);
		}
		pos = calseries.size();
	}
	/**
	 * Drops only the last step; on an empty list nothing is removed and pos stays 0.
	 */
	public void backCxhmSerie() {
		if(calseries.size()>=1){
			this.calseries.remove(calseries.size()-1);
		}
		pos = calseries.size();
	}
	
	private int pos = 0;
	private ArrayList<CxhmSerie> calseries = new ArrayList<CxhmSerie>();

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public ArrayList<CxhmSerie> getCalseries() {
		return calseries;
	}

	public void setCalseries(ArrayList<CxhmSerie> calseries) {
		this.calseries = calseries;
	}

	@Override
	public String toString() {
		return JSONObject.fromObject(this).toString();
	}


	public String getOutsql() {
		return outsql;
	}

	public void setOutsql(String outsql) {
		this.outsql = outsql;
	}
	private String outsql;

	private ArrayList<TargetRelation> tr;
	private Hashtable<String, String> hisSub; // 存放subtablename

	public ArrayList<TargetRelation> getTr() {
		return tr;
	}

	public void setTr(ArrayList<TargetRelation> tr) {
		this.tr = tr;
	}

	public Hashtable<String, String> getHisSub() {
		return hisSub;
	}

	public void setHisSub(Hashtable<String, String> hisSub) {
		this.hisSub = hisSub;
	}

}

/*
 * Reads person records from RS_A01 and related tables through the JdbcTemplate inherited from
 * BaseDao, returning each row as a map keyed by column label. The detail queries attach a "JTCY"
 * list of family rows (from RS_A36 or RS_A79) to each main row. getAllPerson and getRmspbAllData
 * splice caller-supplied SQL fragments into their statements: a join clause, and a where clause in
 * which "@" is turned into a space. The static helpers skip the template: getSfenz gets its own
 * connection from an admin DataBaseFactory, and outLrm uses getSfenz's result to locate a ".lrmx"
 * file and stream it to the HTTP response.
 */
package com.lantaria.formtemplate;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

/**
 * Every instance method runs its SQL on the DataSource handed to BaseDao by the chosen
 * constructor.
 */
public class RmspbDao extends BaseDao {
	
	/**
	 * Builds a DataBaseFactory with an admin authorization; on UnauthorizedException it prints the
	 * trace and returns null, so callers get null instead of a factory.
	 */
	public static DataBaseFactory getDatabase() {
        try {
            return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
        } catch (UnauthorizedException e) {
            e.printStackTrace();
            return null;
        }
	}
	
	/**
	 * Uses the data source registered under "RSdataSource" in ConfigManager.
	 */
	public RmspbDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}
	
	/**
	 * Lets a caller supply the DataSource directly, for example a different database with the same
	 * schema.
	 */
	public RmspbDao(DataSource ds) {
		super(ds);
	}
	
	/**
	 * 获得人员列表
	 * @param leftsql
	 * @param wheresql
	 * @return
	 */
	public List<Map<String,Object>> getAllPerson(String leftsql,String wheresql){
		List<Map<String,Object>> retMap= new ArrayList<Map<String,Object>>();
		// Each "@" in wheresql becomes a space, so "a0101@like@'x%'" becomes "a0101 like 'x%'"; an
		// empty wheresql leaves a bare "where" and the statement cannot run.
		String sql=wheresql.replace("@", " ");
		StringBuffer sb = new StringBuffer();
		// leftsql goes verbatim right after "FROM RS_A01 RS_A01", so it must be empty or a clause
		// valid there, such as a join. distinct merges identical rows that such a join would
		// repeat, and IDS carries RS_A01.id under a second label.
		sb.append("SELECT distinct RS_A01.id IDS,RS_A01.* ");
		sb.append(" FROM RS_A01 RS_A01 ");
		sb.append(leftsql);
		sb.append(" where "+sql);
		retMap= this.getJdbcTemplate().queryForList(sb.toString());
		return retMap;
	}
	
	/**
	 * 获得干部信息
	 */
	public List<Map<String,Object>> getRmspbAllData(String leftsql,String wheresql){
		List<Map<String,Object>> mps1 = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> mps2 = null;
		Date currentTime = new Date();
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.format(currentTime);
		String sql = wheresql.replace("@", " ");
		
		// One statement joins four filtered copies of rs_a08, each limited to isoutput = 'Y'.
		// Copies 1 and 2 use a0837 = 1 and feed the QRZ* columns; copies 3 and 4 use a0837 = 2 and
		// feed the ZZ* columns. Copies 1 and 3 require A0801B, and copies 2 and 4 require A0901B.
		// A person with two matching rows in any copy comes back as several rows.
		StringBuffer xlWxl = new StringBuffer();
		xlWxl.append("select rs_a08_1.A0814 QRZXLXX,");
		// Code columns become display names through scalar subqueries against the DIC_RS_* tables.
		// Each such subquery must yield at most one row per person, or the database rejects the
		// statement.
		xlWxl.append("(select name from DIC_RS_ZB64 a where a.code = rs_a08_1.A0801B) QRZXL,");
		xlWxl.append("(select name from DIC_RS_GBT16835 a where a.code = rs_a08_2.a0827) QRZXWXX,");
		xlWxl.append("(select name from DIC_RS_GB6864 a where a.code = rs_a08_2.A0901B) QRZXW,");
		xlWxl.append("rs_a08_3.A0814 ZZXLXX,");
		xlWxl.append("(select name from DIC_RS_ZB64 a where a.code = rs_a08_3.A0801B) ZZXL,");
		xlWxl.append("(select name from DIC_RS_GBT16835 a where a.code = rs_a08_4.a0827) ZZXWXX,");
		xlWxl.append("(select name from DIC_RS_GB6864 a where a.code = rs_a08_4.A0901B) ZZXW,"); 
		xlWxl.append("RS_A01.id IDS,RS_A01.ID,RS_A01.A0184 shfzh,");
		xlWxl.append("RS_A01.a0101 XingMing,");
		xlWxl.append("(select name from DIC_RS_GBT2261 a where a.code = RS_A01.a0104) XingBie,"); 
		xlWxl.append("BKTOCHAR(RS_A01.a0107, 'yyyyMM') ChuShengNianYue,"); 
		xlWxl.append("(select name from DIC_RS_GB3304 a where a.code = RS_A01.a0117) MinZu,");
		xlWxl.append("RS_A01.A0111A JiGuan,RS_A01.A0114A ChuShengDi,"); 
		// RuDangShiJian is fixed to the empty string here, whereas getRmspbData reads it from
		// rs_a39.
		xlWxl.append("'' RuDangShiJian,BKTOCHAR(RS_A01.a0134, 'yyyyMM') CanJiaGongZuoShiJian,RS_A01.A0128 JianKangZhuangKuang,"); 
		xlWxl.append("(SELECT name FROM DIC_RS_GBT8561 d left join rs_a06 c on c.a0601 = d.code WHERE c.sid = RS_A01.id and sys001 = '1') ZhuanYeJiShuZhiWu,"); 
		xlWxl.append("RS_A01.a0187a ShuXiZhuanYeYouHeZhuanChang,"); 
		xlWxl.append("RS_A01.a0192a XianRenZhiWu,"); 
		xlWxl.append("RS_A01.a14z101 JiangChengQingKuang,");
		xlWxl.append("RS_A01.a15z101 NianDuKaoHeJieGuo,");
		xlWxl.append("RS_A01.a1701 JianLi,");
		xlWxl.append("(select picpath from RS_A01_USERPIC a where sys001 = '1'and a.usersid = RS_A01.id) picpath ");
		xlWxl.append("from RS_a01 RS_A01 ");
		xlWxl.append("left join (select * from rs_a08 b where b.a0837 = 1 and b.isoutput = 'Y') rs_a08_1 on RS_A01.Id = rs_a08_1.sid ");
		xlWxl.append("and rs_a08_1.A0801B is not null ");
		xlWxl.append("left join (select * from rs_a08 b ");
		xlWxl.append(" where b.a0837 = 1 and b.isoutput = 'Y') rs_a08_2 on RS_A01.Id = rs_a08_2.sid ");
		xlWxl.append("and rs_a08_2.A0901B is not null ");
		xlWxl.append("left join (select * from rs_a08 b where b.a0837 = 2 and b.isoutput = 'Y') rs_a08_3 on ");
		xlWxl.append("RS_A01.Id = rs_a08_3.sid and rs_a08_3.A0801B is not null ");
		xlWxl.append("left join (select * from rs_a08 b where b.a0837 = 2 and b.isoutput = 'Y') rs_a08_4 on ");
		xlWxl.append("RS_A01.Id = rs_a08_4.sid ");
		xlWxl.append("and rs_a08_4.A0901B is not null ");
		// The caller's join and filter come after the four rs_a08 joins, so the filter can refer
		// to any of those aliases.
		xlWxl.append(leftsql);
		xlWxl.append(" where "+sql);
		
		String a01sql = xlWxl.toString();
		List<Map<String,Object>> xlwxl = this.getJdbcTemplate().queryForList(a01sql);
		// A null or empty result skips the loop, and the empty mps1 is returned.
		if (xlwxl != null && xlwxl.size() >0) {
			for (int j=0; j<xlwxl.size(); j++) {
				Map<String, Object> xlWxlMap = xlwxl.get(j);
				Object id = xlWxlMap.get("ID");
				// Runs one RS_A36 query per main row with the id quoted into the text, so n people
				// cost n + 1 queries.
				StringBuffer JTZY = new StringBuffer();
				JTZY.append("select  RS_A36.sid,");
				JTZY.append("(select name from DIC_RS_ZB111 a where a.code=RS_A36.A3604A) ChengWei,");
				JTZY.append("RS_A36.a3601 XingMing,");
				JTZY.append("BKTOCHAR(RS_A36.a3607,'yyyyMM') ChuShengRiQi,"); 
				JTZY.append("(select name from DIC_RS_GB4762 a where a.code=RS_A36.a3627) ZhengZhiMianMao,");
				JTZY.append("RS_A36.a3611 GongZuoDanWeiJiZhiWu "); 
				JTZY.append("from RS_A36 RS_A36 ");
				JTZY.append(" where RS_A36.sid='"+id+"'");
				
				String jtzyxx = JTZY.toString();
				mps2 = this.getJdbcTemplate().queryForList(jtzyxx);
				if (mps2 != null && mps2.size() >0) {
					List<Map<String,Object>> rtnList = new ArrayList<Map<String,Object>>();
					for (Map<String,Object> map:mps2){
						// Keeps only family rows whose SID equals the main row's ID. equals
						// compares the Java objects, so ID and SID must come back as the same type
						// (for example both String) for any row to be kept.
						if (xlWxlMap.get("ID").equals(map.get("SID"))){
							rtnList.add(map);
						}
					}
					// JTCY is set only when at least one family row exists; otherwise the map has
					// no JTCY key at all, unlike the single-person methods, which always set it.
					xlWxlMap.put("JTCY", rtnList);
				}
				// Every main row is returned, including people without family rows.
				mps1.add(xlWxlMap);
			}
			return mps1;
		}
		
		return mps1;
	}

	/**
	 * 获得干部信息
	 */
	public List<Map<String,Object>> getRmspbData(String pid){
		// Unlike getRmspbAllData, this binds pid as a parameter and takes no caller SQL fragments.
		List<Map<String,Object>> mps = null;
		List<Map<String,Object>> mps1 = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> mps2 = null;
		
		// The education columns come from correlated scalar subqueries instead of joins, so a
		// second matching rs_a08 row for the person makes the database reject the statement rather
		// than duplicate the row. NiRenZhiWu and NiMianZhiWu are always empty strings.
		String a01sql = "select RS.ID,RS.A0184 shfzh,RS.a0101 XingMing,(select name from DIC_RS_GBT2261 a where a.code=RS.a0104) XingBie,BKTOCHAR(rs.a0107,'yyyyMM') ChuShengNianYue,(select name from DIC_RS_GB3304 a where a.code=rs.a0117) MinZu,rs.A0111A JiGuan,rs.A0114A  ChuShengDi,BKTOCHAR((select a0144 from rs_a39 a where a.sid=rs.id),'yyyyMM') RuDangShiJian,BKTOCHAR(rs.a0134,'yyyyMM') CanJiaGongZuoShiJian,rs.A0128 JianKangZhuangKuang,(SELECT name FROM DIC_RS_GBT8561 d left join rs_a06 c on c.a0601=d.code WHERE c.sid=rs.id and sys001='1' ) ZhuanYeJiShuZhiWu,rs.a0187a ShuXiZhuanYeYouHeZhuanChang,(select(select name from DIC_RS_ZB64 a where a.code= b.A0801B) from rs_a08 b where b.a0837=1 and b.isoutput='Y' AND B.SID=RS.ID) QRZXL,(select(select name from DIC_RS_GB6864 a where a.code= b.A0901B) from rs_a08 b where b.a0837=1 and b.isoutput='Y' AND B.SID=RS.ID) QRZXW,(select A0814 from rs_a08 b where b.a0837=1 and b.isoutput='Y' AND B.SID=RS.ID)QRZXLXX,(select(select name from DIC_RS_GBT16835 a where a.code= b.a0827) from rs_a08 b where b.a0837=1 and b.isoutput='Y' AND B.SID=RS.ID)QRZXWXX,(select(select name from DIC_RS_ZB64 a where a.code= b.A0801B) from rs_a08 b where b.a0837=2 and b.isoutput='Y'  AND B.SID=RS.ID) ZZXL,(select(select name from DIC_RS_GB6864 a where a.code= b.A0901B) from rs_a08 b where b.a0837=2 and b.isoutput='Y'  AND B.SID=RS.ID) ZZXW,(select A0814 from rs_a08 b where b.a0837=2 and b.isoutput='Y' AND B.SID=RS.ID)ZZXLXX,(select(select name from DIC_RS_GBT16835 a where a.code= b.a0827) from rs_a08 b where b.a0837=2 and b.isoutput='Y' AND B.SID=RS.ID)ZZXWXX,rs.a0192a XianRenZhiWu,'' NiRenZhiWu,'' NiMianZhiWu,rs.a14z101 JiangChengQingKuang,rs.a15z101 NianDuKaoHeJieGuo,rs.a1701 JianLi ,(select picpath from RS_A01_USERPIC a where sys001 ='1' and a.usersid=rs.id) picpath  from RS_a01 RS where RS.ID=?";
		mps= this.getJdbcTemplate().queryForList(a01sql,new Object[]{pid});
		// Only an exact single match yields output; zero or several matching rows return an empty
		// list.
		if(mps!=null&&mps.size()==1){
			Map<String,Object> mapit=mps.get(0);
			// Family rows are ordered by sys002 ascending.
			String a36sql = "select t.sid,(select name from DIC_RS_ZB111 a where a.code=t.A3604A) ChengWei,t.a3601 XingMing,BKTOCHAR(t.a3607,'yyyyMM') ChuShengRiQi,(select name from DIC_RS_GB4762 a where a.code=t.a3627) ZhengZhiMianMao,t.a3611 GongZuoDanWeiJiZhiWu from RS_A36 t where T.sid=? order by T.sys002 asc";
			mps2= this.getJdbcTemplate().queryForList(a36sql,new Object[]{pid});
			// JTCY is always set, as an empty list when the person has no RS_A36 rows.
			mapit.put("JTCY", mps2);
			mps1.add(mapit);
		}
		return mps1 ;
	}
	/**
	 * 获得干部信息
	 */
	public List<Map<String,Object>> getRmspbRMQKData(String pid){
		List<Map<String,Object>> mps = null;
		List<Map<String,Object>> mps1 = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> mps2 = null;
		
		// Same as getRmspbData except that NiRenZhiWu and NiMianZhiWu are read from rs_a53 (a5304
		// and a5315); more than one rs_a53 row per person makes those subqueries fail.
		String a01sql = "select RS.ID,RS.A0184 shfzh,RS.a0101 XingMing,(select name from DIC_RS_GBT2261 a where a.code=RS.a0104) XingBie,BKTOCHAR(rs.a0107,'yyyyMM') ChuShengNianYue,(select name from DIC_RS_GB3304 a where a.code=rs.a0117) MinZu,rs.A0111A JiGuan,rs.A0114A  ChuShengDi,BKTOCHAR((select a0144 from rs_a39 a where a.sid=rs.id),'yyyyMM') RuDangShiJian,BKTOCHAR(rs.a0134,'yyyyMM') CanJiaGongZuoShiJian,rs.A0128 JianKangZhuangKuang,(SELECT name FROM DIC_RS_GBT8561 d left join rs_a06 c on c.a0601=d.code WHERE c.sid=rs.id and sys001='1' ) ZhuanYeJiShuZhiWu,rs.a0187a ShuXiZhuanYeYouHeZhuanChang,(select(select name from DIC_RS_ZB64 a where a.code= b.A0801B) from rs_a08 b where b.a0837=1 and b.isoutput='Y' AND B.SID=RS.ID) QRZXL,(select(select name from DIC_RS_GB6864 a where a.code= b.A0901B) from rs_a08 b where b.a0837=1 and b.isoutput='Y' AND B.SID=RS.ID) QRZXW,(select A0814 from rs_a08 b where b.a0837=1 and b.isoutput='Y' AND B.SID=RS.ID)QRZXLXX,(select(select name from DIC_RS_GBT16835 a where a.code= b.a0827) from rs_a08 b where b.a0837=1 and b.isoutput='Y' AND B.SID=RS.ID)QRZXWXX,(select(select name from DIC_RS_ZB64 a where a.code= b.A0801B) from rs_a08 b where b.a0837=2 and b.isoutput='Y'  AND B.SID=RS.ID) ZZXL,(select(select name from DIC_RS_GB6864 a where a.code= b.A0901B) from rs_a08 b where b.a0837=2 and b.isoutput='Y'  AND B.SID=RS.ID) ZZXW,(select A0814 from rs_a08 b where b.a0837=2 and b.isoutput='Y' AND B.SID=RS.ID)ZZXLXX,(select(select name from DIC_RS_GBT16835 a where a.code= b.a0827) from rs_a08 b where b.a0837=2 and b.isoutput='Y' AND B.SID=RS.ID)ZZXWXX,rs.a0192a XianRenZhiWu,(select rs_a53.a5304 from rs_a53 rs_a53 where rs_a53.sid=RS.id) NiRenZhiWu,(select rs_a53.a5315 from rs_a53 rs_a53 where rs_a53.sid=RS.id) NiMianZhiWu,rs.a14z101 JiangChengQingKuang,rs.a15z101 NianDuKaoHeJieGuo,rs.a1701 JianLi ,(select picpath from RS_A01_USERPIC a where sys001 ='1' and a.usersid=rs.id) picpath  from RS_a01 RS where RS.ID=?";
		mps= this.getJdbcTemplate().queryForList(a01sql,new Object[]{pid});
		// Same single-match rule as getRmspbData: zero or several rows give an empty list.
		if(mps!=null&&mps.size()==1){
			Map<String,Object> mapit=mps.get(0);
			String a36sql = "select t.sid,(select name from DIC_RS_ZB111 a where a.code=t.A3604A) ChengWei,t.a3601 XingMing,BKTOCHAR(t.a3607,'yyyyMM') ChuShengRiQi,(select name from DIC_RS_GB4762 a where a.code=t.a3627) ZhengZhiMianMao,t.a3611 GongZuoDanWeiJiZhiWu from RS_A36 t where T.sid=? order by T.sys002 asc";
			mps2= this.getJdbcTemplate().queryForList(a36sql,new Object[]{pid});
			mapit.put("JTCY", mps2);
			mps1.add(mapit);
		}
		return mps1 ;
	}
	
	/**
	 * 获得干部信息
	 */
	public List<Map<String,Object>> getRmspbRMQKDataSL(String pid){
		List<Map<String,Object>> mps = null;
		List<Map<String,Object>> mps1 = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> mps2 = null;
			
		// Returns the same column labels as getRmspbRMQKData, so one consumer can read either
		// result. The values come from different columns and tables: A0177, a0107, a0111 and a0121
		// on RS_A01, education from rs_a04 split by A0449 = 1 or 2, the party date from RS_A22,
		// titles and specialty from rs_a10, and names from the DIC_RS_XUELI, AN, AI and ZYJSZWDM
		// tables.
		String a01sql = "\tselect RS.ID,RS.A0177 shfzh,RS.a0101 XingMing,(select name from DIC_RS_AX a where a.code = RS.a0107) XingBie,BKTOCHAR(rs.a0111, 'yyyyMM') ChuShengNianYue,(select name from DIC_RS_AE a where a.code = rs.a0121) MinZu,rs.E0124 JiGuan,rs.E0126 ChuShengDi,BKTOCHAR((SELECT A22BK2 FROM RS_A22 AA WHERE AA.SID=RS.ID) , 'yyyyMM') RuDangShiJian,BKTOCHAR(rs.a0141, 'yyyyMM') CanJiaGongZuoShiJian,rs.A0124 JianKangZhuangKuang,(SELECT name FROM DIC_RS_ZYJSZWDM d left join rs_a10 c on c.a1005 = d.code  WHERE c.sid = rs.id and sys001 = '1') ZhuanYeJiShuZhiWu,"
				+" (select E1003 from rs_a10 rs_a10 where rs_a10.sid=rs.id and rs_a10.sys001=1 ) ShuXiZhuanYeYouHeZhuanChang,"
				+" (select (select name from DIC_RS_XUELI a where a.code = b.A0405) from rs_a04 b where b.A0449 = 1 and b.isoutput = 'Y'  AND B.SID = RS.ID) QRZXL,"
				+" (select (select name from DIC_RS_AN a where a.code = b.A0440) from rs_a04 b where b.a0449 = 1 and b.isoutput = 'Y'  AND B.SID = RS.ID) QRZXW,"
				+" (select A0435 from rs_a04 b where b.a0449 = 1 and b.isoutput = 'Y'  AND B.SID = RS.ID) QRZXLXX,"
				+" (select (select name from DIC_RS_AI a where a.code = b.a0460) from rs_a04 b  where b.a0449 = 1 and b.isoutput = 'Y' AND B.SID = RS.ID) QRZXWXX,"
				+" (select (select name from DIC_RS_XUELI a where a.code = b.A0405) from rs_a04 b where b.a0449 = 2 and b.isoutput = 'Y' AND B.SID = RS.ID) ZZXL,"
				+"  (select (select name from DIC_RS_AN a where a.code = b.A0440) from rs_a04 b where b.a0449 = 2 and b.isoutput = 'Y' AND B.SID = RS.ID) ZZXW,"
				+"  (select A0435  from rs_a04 b  where b.a0449 = 2  and b.isoutput = 'Y'  AND B.SID = RS.ID) ZZXLXX,"
				+"  (select (select name from DIC_RS_AI a where a.code = b.a0460)  from rs_a04 b  where b.a0449 = 2  and b.isoutput = 'Y'  AND B.SID = RS.ID) ZZXWXX,"
				+"  rs.a0192a XianRenZhiWu,"
				+" (select rs_a53.a5304 from rs_a53 rs_a53 where rs_a53.sid = RS.id) NiRenZhiWu,"
				+" (select rs_a53.a5315 from rs_a53 rs_a53 where rs_a53.sid = RS.id) NiMianZhiWu,"
				+" rs.a14z101 JiangChengQingKuang,"
				+" rs.a15z101 NianDuKaoHeJieGuo,"
				+" rs.a1701 JianLi,"
				+" (select picpath  from RS_A01_USERPIC a where sys001 = '1'  and a.usersid = rs.id) picpath"
				+" from RS_a01 RS where RS.ID =?";
		mps= this.getJdbcTemplate().queryForList(a01sql,new Object[]{pid});
		if(mps!=null&&mps.size()==1){
			Map<String,Object> mapit=mps.get(0);
			// Family rows come from RS_A79 but use the same labels (ChengWei, XingMing and so on)
			// as the RS_A36 query elsewhere.
			String a36sql = "select t.sid,(select name from DIC_RS_AS a where a.code = t.A7910) ChengWei,"
					+" t.a7905 XingMing,"
					+" BKTOCHAR(t.a7915, 'yyyyMM') ChuShengRiQi,"
					+" (select name from DIC_RS_AT a where a.code = t.a7925) ZhengZhiMianMao,"
					+" t.a7920 GongZuoDanWeiJiZhiWu"
					+" from RS_A79 t"
					+" where T.sid =? order by T.sys002 asc";
			mps2= this.getJdbcTemplate().queryForList(a36sql,new Object[]{pid});
			mapit.put("JTCY", mps2);
			mps1.add(mapit);
		}			
		return mps1 ;
	}
	
	
	/**
	 * Reads the A0184 value of one RS_A01 row over a raw JDBC connection from getDatabase(), not
	 * from this DAO's DataSource. Returns "" when no row matches or an SQLException occurs.
	 */
	public static String getSfenz(String id){
		String sfz="";
		PreparedStatement st = null;
        ResultSet rs = null;
        Connection con = getDatabase().getConnection();
		String sql = "select RS.A0184 shfzh from rs_a01  rs  where rs.id=?";
        try {
        	st = con.prepareStatement(sql);
        	st.setString(1, id);
            rs = st.executeQuery();
            // If several rows share the id, the value from the last row read is returned.
            while (rs.next()) {
                sfz=rs.getString("shfzh");
            }

        } catch (SQLException e) {
        	e.printStackTrace();
        } finally {
            // Closes the statement, then the result set, then the connection; any SQLException
            // raised while closing is only printed.
            try {
                if (st != null) {
                    st.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (con != null) {
                	con.close();
                	con=null;
                }
            } catch (SQLException e) {
            	e.printStackTrace();
            }
        }
		return sfz;
	}
	
	/**
	 * Takes the "id" request parameter, looks up its A0184 value and streams <web
	 * root>/images/xml/<year>/<month>/<day>/<id>.lrmx to the client as an attachment.
	 */
	public static void outLrm(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
		String id=request.getParameter("id");
		String sfz=getSfenz(id);
		
        String idCardYear = null;
        String idCardMonth = null;
        String idCardDay = null;
        // A 15-character value gives the year as "19" plus characters 6–7, the month as 8–9 and
        // the day as 10–11. An 18-character value gives the year as 6–9, the month as 10–11 and
        // the day as 12–13; if characters 6–13 are "19850312", the folders are 1985/03/12. Any
        // other length, including the "" from getSfenz, leaves all three null, and the path then
        // contains "null" segments.
        if (sfz.length() == 15) {
            idCardYear = "19" + sfz.substring(6, 8);
            idCardMonth = sfz.substring(8, 10);
            idCardDay = sfz.substring(10, 12);
        } else if (sfz.length() == 18) {
            idCardYear = sfz.substring(6, 10);
            idCardMonth = sfz.substring(10, 12);
            idCardDay = sfz.substring(12, 14);
        }
        
        String picpath = "images"+File.separator+"xml"+File.separator+idCardYear+File.separator+idCardMonth+File.separator+idCardDay+File.separator;
        
		// getRealPath("/") is the web application's root directory on disk; picpath already ends
		// with a separator, so only the filename is appended.
		String realpath=request.getSession().getServletContext().getRealPath("/")+picpath;
		
		String filename=id+".lrmx";
		 File outfile = new File ( realpath + filename );
         // File.length() is 0 for a missing file. The FileInputStream constructor then throws
         // before any headers are set, and the exception is caught below.
         long filelength = outfile.length();
         byte[] b = new byte[1024];
         long totalsize = 0L;
         DataInputStream dis = null;
         ServletOutputStream servletOut = null;
         try{
             dis = new DataInputStream(new FileInputStream(outfile));
             String filesize = Long.toString(filelength);
             // Clears any buffered output and headers before the length and attachment headers go
             // out.
             response.reset();
             response.setHeader("Content-Length", filesize);
             response.setHeader("Content-Disposition",
                     "attachment; filename=" + filename);
             servletOut = response.getOutputStream();
             // Copies the file in 1024-byte chunks, advancing totalsize before each read so the
             // last chunk can be sized from the overshoot. For a 2500-byte file, passes one and
             // two copy 1024 bytes each; on pass three totalsize is 3072, leftpart = 1024 − 572 =
             // 452, and 2048 + 452 = 2500.
             while (totalsize < filelength) {
                 totalsize = totalsize + 1024L;
                 if (totalsize > filelength) {
                     int leftpart = 1024 - (int) (totalsize - filelength);
                     byte[] leftpartb = new byte[leftpart];
                     dis.readFully(leftpartb);
                     servletOut.write(leftpartb);
                 }
                 else {
                     dis.readFully(b);
                     servletOut.write(b);
                 }
             }
             
         } catch (Exception e) {
        	 // Any failure, including a missing file, is only printed; no error status is sent to
        	 // the client.
        	 System.out.println(e.getMessage());
         }
         finally {
             // Closes the response stream before the file stream, and nulls each reference after
             // closing it.
             if (servletOut != null) {
            	 servletOut.close();
            	 servletOut = null;
             }
             if (dis != null) {
            	 dis.close();
            	 dis = null;
             }
         }
		
	}
}

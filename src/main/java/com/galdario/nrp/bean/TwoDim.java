/*
 * Lays out an NrpConfig's column-header tree and row-header tree on a sheet grid, then builds the
 * cell matrix where they cross. cal2Dim measures both trees (depth and leaf count) and writes
 * offsets back into the config. calNodeXY assigns coordinates, leaves first and then parents from
 * their first and last children. cal2DimNode crosses row leaves with column leaves into Cells
 * carrying those coordinates. Coordinates depend on hy and vx, so the order must be cal2Dim, then
 * calNodeXY, then cal2DimNode.
 */
package com.galdario.nrp.bean;

import java.util.ArrayList;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class TwoDim
{

	// 对象由 表头 二维区域（维度树形+内部数据区域） 固定描述列 等组成

	private NrpConfig nrp;

	public TwoDim(NrpConfig nrp)
	{
		this.nrp = nrp;
	}

	private int ty = 3;// 报表上方空白
	/**
	 * tx is the left margin, 0 by default; it and ty shift every coordinate computed below.
	 */
	private int tx = 0;
	/**
	 * Scratch result shared by getLevel and getLoopLevel; getLevel resets it before each walk.
	 */
	private int maxlevel = 0;

	// 计算级次
	public void getLoopLevel(Node nd, int curlevel)
	{
		// Only nodes with children raise the level: a lone root gives 0, root to A gives 1, and
		// root to A to A1 gives 2.
		if (nd.getSubNodes() != null && nd.getSubNodes().size() > 0)
		{
			curlevel++;
			if (curlevel > maxlevel)
				maxlevel = curlevel;
			for (Node subnd : nd.getSubNodes())
				getLoopLevel(subnd, curlevel);
		}

	}

	public int getLevel(Node nd)
	{
		maxlevel = 0;
		getLoopLevel(nd, 0);
		return maxlevel;
	}

	// 计算最终节点个数
	private int maxFinallyNode = 0;

	public void getLoopFinallyCount(Node nd)
	{
		if (nd.getSubNodes() != null && nd.getSubNodes().size() > 0)
		{
			for (Node subnd : nd.getSubNodes())
				getLoopFinallyCount(subnd);
		} else
		{
			maxFinallyNode++;
		}
	}

	/**
	 * Counts leaves below nd; a childless nd yields 0 here, whereas getLoopFinallyCount alone
	 * would count it as 1.
	 */
	public int getFinallyCount(Node nd)
	{
		maxFinallyNode = 0;
		if (nd.getSubNodes() != null && nd.getSubNodes().size() > 0)
		{
			for (Node subnd : nd.getSubNodes())
				getLoopFinallyCount(subnd);
		}
		return maxFinallyNode;
	}

	// 表头
	private int hx = 0;// 标题个数
	private int hy = 0;// 标题级次

	// 行首
	private int vx = 0;// 标题级次
	private int vy = 0;// 标题个数

	// 描述列赋码偏移
	private int ox = 0;
	private int oy = 0;

	// 二维 实际大小 横纵
	private int rows = 0;
	private int cols = 0;

	/**
	 * 获取标题区域 [x top y left x bottom y right]
	 */
	private int[] getTitleArea()
	{

		int[] ta = new int[4];
		ta[0] = tx + 1;
		ta[1] = 1;
		ta[2] = tx + hx + 2;
		ta[3] = 1;
		return ta;
	}

	/**
	 * 获取二维区域 [x top y left x bottom y right]
	 */
	private int[] getTotalArea()
	{
		int[] ta = new int[4];
		ta[0] = tx + 1;
		ta[1] = ty + 1;
		// x runs across columns and y down rows. This block spans the row-header columns
		// tx+1..tx+vx and the column-header rows ty+1..ty+hy.
		ta[2] = tx + vx;
		ta[3] = ty + hy;
		return ta;
	}

	/**
	 * 获取赋码区域 [x top y left x bottom y right]
	 */
	private int[] getCodeArea()
	{
		int[] ta = new int[4];
		// The single column just right of the row headers, the same column cal2Dim stores as ox.
		ta[0] = tx + vx + 1;
		ta[1] = ty + 1;
		ta[2] = tx + vx + 1;
		ta[3] = ty + hy;
		return ta;
	}

	/**
	 * 获取索引区域 [x top y left x bottom y right]
	 */
	private int[] getIndexArea()
	{
		int[] ta = new int[4];
		ta[0] = tx + 1;
		// The single row just below the column headers, the same row stored as oy.
		ta[1] = ty + hy + 1;
		ta[2] = tx + vx;
		ta[3] = ty + hy + 1;
		return ta;
	}

	// 收集末级节点（不含根节点）
	public void dealLoopFinallynodes(Node nd, ArrayList<Node> Finallynodes)
	{
		if (nd.getSubNodes() != null && nd.getSubNodes().size() > 0)
		{
			for (Node subnd : nd.getSubNodes())
				dealLoopFinallynodes(subnd, Finallynodes);
		} else
		{
			// A root with no children is skipped, so an empty tree yields an empty list rather
			// than the root.
			if (!nd.getNodeid().equals(NrpConfig.ROOT_NAME))
				Finallynodes.add(nd);
		}

	}

	// 计算行全部的末级节点
	public ArrayList<Node> calAllFinallyRownodes()
	{
		Node _rroot = nrp.getRowRootNode();
		ArrayList<Node> rowFinallynodes = new ArrayList<Node>();
		dealLoopFinallynodes(_rroot, rowFinallynodes);
		return rowFinallynodes;
	}

	// 计算列全部的末级节点
	public ArrayList<Node> calAllFinallyColnodes()
	{
		Node _croot = nrp.getColRootNode();
		ArrayList<Node> colFinallynodes = new ArrayList<Node>();
		dealLoopFinallynodes(_croot, colFinallynodes);
		return colFinallynodes;
	}

	public Cell[][] cal2DimNode()
	{

		Node _rroot = nrp.getRowRootNode();
		ArrayList<Node> rowFinallynodes = new ArrayList<Node>();
		dealLoopFinallynodes(_rroot, rowFinallynodes);
		Node _croot = nrp.getColRootNode();
		ArrayList<Node> colFinallynodes = new ArrayList<Node>();
		dealLoopFinallynodes(_croot, colFinallynodes);
		// Indexed [row leaf][column leaf]: 3 row leaves and 4 column leaves give a 3x4 array. An
		// empty tree on either side gives a zero-length dimension.
		Cell[][] jz = new Cell[rowFinallynodes.size()][colFinallynodes.size()];

		// 用节点信息来填充二维
		int ri = 0;
		for (Node rnd : rowFinallynodes)
		{
			int ci = 0;
			for (Node cnd : colFinallynodes)
			{
				Cell _cell = new Cell();
				_cell.setColnode(cnd);
				_cell.setRownode(rnd);
				// x comes from the column leaf and y from the row leaf, so calNodeXY must run
				// first; array_x and array_y record the matrix position.
				_cell.setX(cnd.getXaxis());
				_cell.setY(rnd.getYaxis());
				_cell.setArray_x(ci);
				_cell.setArray_y(ri);
				_cell.setNrpConfig(this.nrp);

				jz[ri][ci] = _cell;
				ci++;
			}
			ri++;
		}

		return jz;
	}

	/**
	 * 计算二维大小
	 */
	public void cal2Dim()
	{
		Node _croot = nrp.getColRootNode();
		// hy is the column tree's depth, meaning header rows, and hx its leaf count. vx is the row
		// tree's depth, meaning header columns, and vy its leaf count, meaning data rows.
		hy = getLevel(_croot);
		hx = getFinallyCount(_croot);

		Node _rroot = nrp.getRowRootNode();
		vx = getLevel(_rroot);
		vy = getFinallyCount(_rroot);

		// With tx 0, ty 3, column depth 2 and row depth 1, ox = 2 and oy = 6.
		ox = tx + vx + 1;
		oy = ty + hy + 1;

		// 代入nrp 中负责为描述列赋码
		nrp.setCoffsetx(ox);
		nrp.setCoffsety(oy);

		// Row just past the data rows and a spacer; ty 3, hy 2 and vy 5 give 12.
		nrp.setBottomtitlesr(ty + hy + 2 + vy);
	}

	@Override
	public String toString()
	{

		JsonConfig jsonConfig = new JsonConfig();
		// The filter drops nrp from the JSON output.
		jsonConfig.setJsonPropertyFilter(new TwoDimPropertyFilterImp());
		JSONObject tdja = JSONObject.fromObject(this, jsonConfig);
		return tdja.toString();
	}

	public int getTy()
	{
		return ty;
	}

	public void setTy(int ty)
	{
		this.ty = ty;
	}

	public int getHx()
	{
		return hx;
	}

	public void setHx(int hx)
	{
		this.hx = hx;
	}

	public int getHy()
	{
		return hy;
	}

	public void setHy(int hy)
	{
		this.hy = hy;
	}

	public int getVx()
	{
		return vx;
	}

	public void setVx(int vx)
	{
		this.vx = vx;
	}

	public int getVy()
	{
		return vy;
	}

	public void setVy(int vy)
	{
		this.vy = vy;
	}

	public int getOx()
	{
		return ox;
	}

	public void setOx(int ox)
	{
		this.ox = ox;
	}

	public int getOy()
	{
		return oy;
	}

	public void setOy(int oy)
	{
		this.oy = oy;
	}

	/**
	 * Leaf counter shared by both leaf passes; calNodeXY resets it before each pass.
	 */
	int pos = 0;

	// 计算列首末级节点坐标
	public void CalFinallyColNodeX(Node nd)
	{
		if (nd.getSubNodes() != null && nd.getSubNodes().size() > 0)
		{
			for (Node subnd : nd.getSubNodes())
				CalFinallyColNodeX(subnd);
		} else
		{
			// pos increments before use, so the first column leaf lands at tx+vx+2, one past the
			// code column; with tx 0 and vx 1 the leaves take x 3, 4 and so on. A shallow leaf
			// spans down to the last header row ty+hy.
			pos++;
			nd.setXaxis(tx + vx + 1 + pos);
			nd.setEnd_xaxis(tx + vx + 1 + pos);
			nd.setYaxis(ty + nd.getLevel());
			nd.setEnd_yaxis(ty + hy);
		}
	}

	// 计算行首末级节点坐标
	public void CalFinallyRowNodeY(Node nd)
	{
		if (nd.getSubNodes() != null && nd.getSubNodes().size() > 0)
		{
			for (Node subnd : nd.getSubNodes())
				CalFinallyRowNodeY(subnd);
		} else
		{
			// The first row leaf lands at ty+hy+2, one below the index row. Its x runs from
			// tx+level to the last header column tx+vx.
			pos++;
			nd.setYaxis(ty + hy + 1 + pos);
			nd.setEnd_yaxis(ty + hy + 1 + pos);
			nd.setXaxis(tx + nd.getLevel());
			nd.setEnd_xaxis(tx + vx);
		}
	}

	// 从行首末级反推
	public void CalRowNodeX(Node nd)
	{
		// Children go first so a parent can copy the top of its first child and the bottom of its
		// last. This assumes child order matches leaf order. The parent occupies the single column
		// tx+level.
		if (nd.getSubNodes() != null && nd.getSubNodes().size() > 0)
		{
			for (Node subnd : nd.getSubNodes())
				CalRowNodeX(subnd);

			ArrayList<Node> subnds = nd.getSubNodes();
			Node firstnd = subnds.get(0);
			Node lastnd = subnds.get(subnds.size() - 1);
			// 设置横向上下 内部y上下
			nd.setYaxis(firstnd.getYaxis());
			nd.setEnd_yaxis(lastnd.getEnd_yaxis());

			nd.setXaxis(tx + nd.getLevel());
			nd.setEnd_xaxis(tx + nd.getLevel());

		}
	}

	// 从列首末级反推
	public void CalColNodeX(Node nd)
	{
		// Mirror of CalRowNodeX: a parent spans from its first child's x to its last child's
		// end_x, on the single row ty+level.
		if (nd.getSubNodes() != null && nd.getSubNodes().size() > 0)
		{
			for (Node subnd : nd.getSubNodes())
				CalColNodeX(subnd);

			ArrayList<Node> subnds = nd.getSubNodes();
			Node firstnd = subnds.get(0);
			Node lastnd = subnds.get(subnds.size() - 1);
			// 设置纵向左右 纵向左右
			nd.setXaxis(firstnd.getXaxis());
			nd.setEnd_xaxis(lastnd.getEnd_xaxis());

			nd.setYaxis(ty + nd.getLevel());
			nd.setEnd_yaxis(ty + nd.getLevel());
		}
	}

	public void calNodeXY()
	{
		// Without these resets, row leaves would keep counting on from the number of column
		// leaves.
		pos = 0;
		CalFinallyColNodeX(nrp.getColRootNode());
		CalColNodeX(nrp.getColRootNode());
		pos = 0;
		CalFinallyRowNodeY(nrp.getRowRootNode());
		CalRowNodeX(nrp.getRowRootNode());
	}

	public NrpConfig getNrp()
	{
		return nrp;
	}

	public int getTx()
	{
		return tx;
	}

	public void setTx(int tx)
	{
		this.tx = tx;
	}

}

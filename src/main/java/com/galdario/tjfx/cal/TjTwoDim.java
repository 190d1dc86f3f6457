/*
 * Builds a TjCalModel's cell grid, one TjCell per row-node/column-node pair. Each cell gets the
 * model's relations, subtables, main code, type, filters and revisions. With no row or column
 * nodes, that side counts as 1 and its cells get no node.
 */
package com.galdario.tjfx.cal;

import com.galdario.tjfx.bean.TjCell;
import com.galdario.tjfx.bean.TjNode;

import java.util.ArrayList;

/**
 * 二维矩阵结构
 * 
 * 
 */
public class TjTwoDim
{
	TjCalModel tc;
	
	public TjTwoDim(TjCalModel tc)
	{
		this.tc= tc;
	}
	public TjCell[][] cal2DimNode()
	{
		int rowsize= 1;
		int colsize= 1;
		ArrayList<TjNode> rownodes= tc.getRownodes();
		ArrayList<TjNode> colnodes= tc.getColnodes();
		if (rownodes != null && rownodes.size() != 0) {
			rowsize= rownodes.size();
		}
		if (colnodes != null && colnodes.size() != 0) {
			colsize= colnodes.size();
		}
		// One extra row and column stay null for totals. Example: 3 row nodes and 2 column nodes
		// give a 4x3 array with 6 cells filled.
		TjCell jz[][]= new TjCell[rowsize + 1][colsize + 1];
		
		int ri= 0;
		while (ri < rowsize) {
			int ci= 0;
			while (ci < colsize) {
				TjCell _cell= new TjCell();
				_cell.setTr(tc.getTr());
				_cell.setHisSub(tc.getHisSub());
				_cell.setMainCode(tc.getMainCode());
				_cell.setNmtype(tc.getNmtype());
				_cell.setCal_type(tc.getCal_type());
				_cell.setOut_filter(tc.getOut_filter());
				_cell.setOut_filtershow(tc.getOut_filtershow());
				_cell.setRevisions(tc.getRevisions());
				if (rownodes != null && rownodes.size() != 0) {
					_cell.setRownode(rownodes.get(ri));
				}
				if (colnodes != null && colnodes.size() != 0) {
					_cell.setColnode(colnodes.get(ci));
				}
				jz[ri][ci]= _cell;
				ci++;
			}
			ri++;
		}
		
		return jz;
	}
}

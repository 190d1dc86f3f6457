/*
 * Exporter contract; ExportAbstract implements Export only, leaving ExportHead, ContinueExport and
 * EndExport to subclasses.
 */
package com.altedor.export;

import java.io.OutputStream;
import java.util.Collection;

public abstract interface ExportInterface {

	 void ExportHead(OutputStream os, Collection co) throws Exception;

	 void ContinueExport(Collection co) throws Exception;

	 void EndExport() throws Exception;

	 void Export(boolean _bdata, String _tabCode) throws Exception;
}

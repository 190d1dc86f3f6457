-- Tree settings read by DefaultTreeLoad.getTreeConfig (key TREECONFIG). The two rows are the business trees of
-- BZTreeDataServiceAction: BZTreeLoad puts the parent condition in for @searchId, the node id for @sid and the
-- person state (personType) for @state; BZTYPE tells the node kind (units of RS_UNMK, persons of RS_A01).
CREATE TABLE BK_SYS_TREE_CONFIG (
  TREECONFIG VARCHAR(64) NOT NULL PRIMARY KEY,
  CODE VARCHAR(64),
  PARENTCODE VARCHAR(64),
  INDEXCODE VARCHAR(64),
  ROOTNODEID VARCHAR(64),
  TABLECODE VARCHAR(64),
  TREESQL TEXT,
  BZNODESQL TEXT
);
INSERT INTO BK_SYS_TREE_CONFIG (TREECONFIG, CODE, PARENTCODE, INDEXCODE, ROOTNODEID, TABLECODE, TREESQL, BZNODESQL) VALUES
('RS_UN_PERSON_Treeconfig', 'ID', 'SID', 'SYSUMPORDER', '0', 'RS_UNMK',
 'select p.ID id,p.TEXT text,p.FID fid,p.QTIP qtip,p.ICONCLS iconCls,p.BZTYPE BZTYPE from (select u.ID,u.NAME TEXT,u.SID FID,u.NAME QTIP,''unit'' ICONCLS,case u.TYPE when ''UN'' then ''8UN'' when ''UM'' then ''6UM'' when ''@K'' then ''3@K'' else ''5MG'' end BZTYPE,case when coalesce(f.TYPE,''UN'')=''UN'' then u.SID end NID,case when f.TYPE=''UM'' then u.SID end MID,case when f.TYPE=''@K'' then u.SID end KID,case when f.TYPE=''MG'' then u.SID end GID,u.SYSUMPORDER ORD from RS_UNMK u left join RS_UNMK f on f.ID=u.SID where u.STATE=1 union all select a.ID,a.A0101,coalesce(a.GID,a.KID,a.MID,a.NID),a.A0101,''person'',''0P'',a.NID,a.MID,a.KID,a.GID,a.AORDER from RS_A01 a where a.STATE=''@state'') p where @searchId order by p.BZTYPE desc,p.ORD',
 NULL),
('RS_UNMKG_Treeconfig', 'ID', 'SID', 'SYSUMPORDER', '0', 'RS_UNMK',
 'select p.ID id,p.TEXT text,p.FID fid,p.QTIP qtip,p.ICONCLS iconCls,p.BZTYPE BZTYPE from (select u.ID,u.NAME TEXT,u.SID FID,u.NAME QTIP,''unit'' ICONCLS,case u.TYPE when ''UN'' then ''4UN'' when ''UM'' then ''3UM'' when ''@K'' then ''2@K'' else ''1MG'' end BZTYPE,case when coalesce(f.TYPE,''UN'')=''UN'' then u.SID end NID,case when f.TYPE=''UM'' then u.SID end MID,case when f.TYPE=''@K'' then u.SID end KID,case when f.TYPE=''MG'' then u.SID end GID,u.SYSUMPORDER ORD from RS_UNMK u left join RS_UNMK f on f.ID=u.SID where u.STATE=1) p where @searchId order by p.BZTYPE desc,p.ORD',
 NULL);
-- (forms) the unit tree of the post choice (PostQuerySeriveceAction.postShowList TYPE UN): the units under a unit.
INSERT INTO BK_SYS_TREE_CONFIG (TREECONFIG, CODE, PARENTCODE, INDEXCODE, ROOTNODEID, TABLECODE, TREESQL, BZNODESQL) VALUES
('RS_UN_Treeconfig', 'ID', 'SID', 'SYSUMPORDER', '0', 'RS_UNMK',
 'select ID id, NAME text, SID fid, NAME qtip, ''rs_dw_Cls'' iconCls from RS_UNMK where SID = ? and TYPE = ''UN'' order by SYSUMPORDER, ID',
 NULL);
-- (report) the header trees of the custom report tables (CTableDefineAction delNodeGrade treeconfig=...)
INSERT INTO BK_SYS_TREE_CONFIG (TREECONFIG, CODE, PARENTCODE, INDEXCODE, ROOTNODEID, TABLECODE, TREESQL) VALUES
('CT_ROWNODE_Treeconfig', 'NODEID', 'FNODEID', 'SORDER', '0', 'CT_ROWNODE',
 'select NODEID id, NODENAME text, FNODEID fid, FILTERFORMULA qtip, ''ctnode'' iconCls from CT_ROWNODE where FNODEID=? order by SORDER'),
('CT_COLNODE_Treeconfig', 'NODEID', 'FNODEID', 'SORDER', '0', 'CT_COLNODE',
 'select NODEID id, NODENAME text, FNODEID fid, FILTERFORMULA qtip, ''ctnode'' iconCls from CT_COLNODE where FNODEID=? order by SORDER');
-- (org) the post choice (GangWQuerySeriveceAction.postShowList): TYPE UM the units and departments under a node, TYPE MG its posts.
INSERT INTO BK_SYS_TREE_CONFIG (TREECONFIG, CODE, PARENTCODE, INDEXCODE, ROOTNODEID, TABLECODE, TREESQL, BZNODESQL) VALUES
('RS_DQ_UN_Treeconfig', 'ID', 'SID', 'SYSUMPORDER', '0', 'RS_UNMK',
 'select ID id, NAME text, SID fid, NAME qtip, ICONCLS iconCls from RS_UNMK where SID = ? and TYPE in (''UN'', ''UM'') and STATE = 1 order by SYSUMPORDER, ID',
 NULL),
('RS_DQ_UNG_Treeconfig', 'ID', 'SID', 'UORDER', '0', 'RS_UNMKG',
 'select ID id, NAME text, SID fid, NAME qtip, ICONCLS iconCls from RS_UNMKG where SID = ? and STATE = 1 order by UORDER, ID',
 NULL);
-- (seed) the choice trees of PostQuerySeriveceAction.postShowList (and FormTemplateAction's checked trees): the units and departments
-- under a node (TYPE UM with SUBNODE), with their positions (@K) in the tree or hung in beside them (@K_INUM), the posts of RS_UNMKG
-- hung in (MG_INUM), or all of them (UNUM); BZNODESQL's rows are leaves of the node.
INSERT INTO BK_SYS_TREE_CONFIG (TREECONFIG, CODE, PARENTCODE, INDEXCODE, ROOTNODEID, TABLECODE, TREESQL, BZNODESQL) VALUES
('RS_DQ_UM_Treeconfig', 'ID', 'SID', 'SYSUMPORDER', '0', 'RS_UNMK',
 'select ID id, NAME text, SID fid, NAME qtip, ICONCLS iconCls from RS_UNMK where SID = ? and TYPE in (''UN'', ''UM'') and STATE = 1 order by SYSUMPORDER, ID',
 NULL),
('RS_DQ_@K_Treeconfig', 'ID', 'SID', 'SYSUMPORDER', '0', 'RS_UNMK',
 'select ID id, NAME text, SID fid, NAME qtip, ICONCLS iconCls from RS_UNMK where SID = ? and TYPE in (''UN'', ''UM'', ''@K'') and STATE = 1 order by SYSUMPORDER, ID',
 NULL),
('RS_DQ_@K_INUM_Treeconfig', 'ID', 'SID', 'SYSUMPORDER', '0', 'RS_UNMK',
 'select ID id, NAME text, SID fid, NAME qtip, ICONCLS iconCls from RS_UNMK where SID = ? and TYPE in (''UN'', ''UM'') and STATE = 1 order by SYSUMPORDER, ID',
 'select ID id, NAME text, SID fid, NAME qtip, ICONCLS iconCls from RS_UNMK where SID = ? and TYPE = ''@K'' and STATE = 1 order by SYSUMPORDER, ID'),
('RS_DQ_MG_INUM_Treeconfig', 'ID', 'SID', 'SYSUMPORDER', '0', 'RS_UNMK',
 'select ID id, NAME text, SID fid, NAME qtip, ICONCLS iconCls from RS_UNMK where SID = ? and TYPE in (''UN'', ''UM'') and STATE = 1 order by SYSUMPORDER, ID',
 'select ID id, NAME text, SID fid, NAME qtip, ICONCLS iconCls from RS_UNMKG where SID = ? and STATE = 1 order by UORDER, ID'),
('JGBM_QBTX_Treeconfig', 'ID', 'SID', 'SYSUMPORDER', '0', 'RS_UNMK',
 'select ID id, NAME text, SID fid, NAME qtip, ICONCLS iconCls from RS_UNMK where SID = ? and TYPE in (''UN'', ''UM'', ''@K'') and STATE = 1 order by SYSUMPORDER, ID',
 'select ID id, NAME text, SID fid, NAME qtip, ICONCLS iconCls from RS_UNMKG where SID = ? and STATE = 1 order by UORDER, ID');

-- Tables of the FESA database the plug-in exports to (cern.fesa.plugin.dao.impl).
CREATE TABLE IF NOT EXISTS fesa_design (
	class_name VARCHAR(64) NOT NULL,
	class_version VARCHAR(32) NOT NULL,
	fesa_version VARCHAR(32) NOT NULL,
	content CLOB NOT NULL,
	exported_by VARCHAR(64) NOT NULL,
	exported_at TIMESTAMP NOT NULL,
	PRIMARY KEY (class_name, class_version)
);
CREATE TABLE IF NOT EXISTS fesa_instance (
	deploy_unit VARCHAR(64) NOT NULL,
	fec VARCHAR(64) NOT NULL,
	fesa_version VARCHAR(32) NOT NULL,
	content CLOB NOT NULL,
	exported_by VARCHAR(64) NOT NULL,
	exported_at TIMESTAMP NOT NULL,
	PRIMARY KEY (deploy_unit, fec)
);

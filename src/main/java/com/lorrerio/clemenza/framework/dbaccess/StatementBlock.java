/*
 * Tracks the statements opened on one connection so they can be closed together; the connection is
 * only held and handed back, never closed here.
 */
package com.lorrerio.clemenza.framework.dbaccess;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;

public class StatementBlock {
	
	private Vector m_vctStatements = new Vector();
	private Connection m_connection;
	private static final Logger containerlg = LogHelper.getLogger(StatementBlock.class.getName());
	
	public StatementBlock(Connection conn) {
		m_connection = conn;
	}
	
	public Connection getConnection() {
		return m_connection;
	}
	
	public void addStatement(Statement stmt) {
		m_vctStatements.add(stmt);
	}
	
	public void closeAllStatements() throws SQLException {
		try{
			Statement stmt = null;
			// A statement that fails to close is logged and skipped so the rest still close, and
			// null entries are passed over. The list is emptied afterwards, so a second call
			// closes nothing twice.
			for(int i=0; i < m_vctStatements.size(); i++) {
				try{
					stmt = (Statement)m_vctStatements.get(i);
					if (stmt != null){
						stmt.close();
					}
				}catch (Exception e){
					LogHelper.debug(containerlg, "Unable to close Statement");
				}
			}
			m_vctStatements.clear();
		}catch (Exception e ){
			throw new SQLException("Unable to close All Statements in StatementBlock");
		}
	}
}

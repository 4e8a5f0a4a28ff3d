package com.ai.appframe2.complex.transaction.impl;

import com.ai.appframe2.common.ServiceManager;

import java.sql.Connection;

/**
 * Stand-in for the host framework's local transaction (stubs/, not the real framework): start,
 * commit and roll back the current thread's session connection.
 */
public class LocalMutilTransactionImpl {

    public void startTransaction() throws Exception {
        ServiceManager.getSession().getConnection().setAutoCommit(false);
    }

    public void commitTransaction() throws Exception {
        Connection connection = ServiceManager.getSession().getConnection();
        connection.commit();
        connection.setAutoCommit(true);
    }

    public void rollbackTransaction() throws Exception {
        Connection connection = ServiceManager.getSession().getConnection();
        connection.rollback();
        connection.setAutoCommit(true);
    }
}

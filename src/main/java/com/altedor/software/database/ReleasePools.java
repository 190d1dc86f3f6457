/*
 * Thread whose run calls ConnectionFactory.unbindAll, printing the stack trace if a name is not
 * found.
 */
package com.altedor.software.database;

import javax.naming.NameNotFoundException;

class ReleasePools extends Thread {

    @Override
    public void run() {
        try {
            ConnectionFactory.unbindAll();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

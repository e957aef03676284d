/*
 * Wraps DbManager for Token rows. save inserts or replaces a row by id and findById looks one up;
 * both pass DbException on to the caller.
 */
package cn.valmeno.xrb.login.service.token;

import im.valmeno.dbmanager.DbManager;
import im.valmeno.dbmanager.ex.DbException;

public class TokenDao {
    DbManager dbManager;

    public TokenDao(DbManager dbManager) {
        this.dbManager = dbManager;
    }

    public void save(Token token) throws DbException {
        dbManager.saveOrUpdate(token);
    }

    public Token findById(String id) throws DbException {
        Token token = dbManager.findById(Token.class, id);
        return token;
    }
}

/*
 * Holds one row of USER, an id and an integer type, and offers static helpers to load the first
 * stored user or to delete all of them. Each helper opens a new DaoMaster and session on
 * DaoHelper's database, so separate calls do not share entity objects.
 */
package com.peltenor.freewificonnect.dao;

import java.util.List;

/**
 * Entity mapped to table USER.
 */
public class User {

    private Long id;
    private Integer type;

    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    public User(Long id, Integer type) {
        this.id = id;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Returns the stored user, or null when nobody is signed in.
     */
    public static User load() {
        User user = null;
        DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
        UserDao userDao = daoMaster.newSession().getUserDao();
        List<User> list = userDao.loadAll();
        if (list != null && list.size() > 0) {
            // Only the first row loadAll returns is used; any further rows are ignored.
            user = list.get(0);
        }
        return user;
    }

    /**
     * Removes the stored user(s), e.g. on logout.
     */
    public static void deleteAll() {
        DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
        UserDao userDao = daoMaster.newSession().getUserDao();
        // Clears the whole table, so the next load() returns null.
        userDao.deleteAll();
    }

}

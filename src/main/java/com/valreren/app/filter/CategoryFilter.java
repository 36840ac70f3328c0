/*
 * Narrows a list query to rows whose category column equals one fixed id, bound as a SelectArg so
 * the id goes to the database as a query argument instead of being written into the SQL text.
 */
package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Keeps rows of one category (the categoryId column, see Exhibitor).
 */
public class CategoryFilter extends Filter {

    public static final String CATEGORY_COLUMN = "categoryId";

    private final String categoryId;

    public CategoryFilter(String categoryId) {
        super();
        this.categoryId = categoryId;
    }

    /**
     * No join or sub-query is needed here, so this overload ignores the query builder and adds the
     * same single condition as the other.
     */
    @Override
    public void applyFilter(QueryBuilder qb, Where where) throws SQLException {
        applyFilter(where);
    }

    @Override
    public void applyFilter(Where where) throws SQLException {
        where.and().eq(CATEGORY_COLUMN, new SelectArg(categoryId));
    }

    @Override
    public String getValue() {
        return categoryId;
    }
}

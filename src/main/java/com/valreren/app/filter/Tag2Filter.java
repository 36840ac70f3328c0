/*
 * Restricts a list query to exhibitors linked to one tag: it builds a sub-query over the
 * tag-exhibitor link table that selects the exhibitor ids of rows carrying the tag id, then
 * requires the row's id to be among them.
 */
package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.valreren.app.model.Tag2Exhibitor;
import com.valreren.app.repository.BaseRepository;
import com.valreren.app.repository.Tag2ExhibitorRepository;

import java.sql.SQLException;

/**
 * Keeps the exhibitors that have one tag (through the Tag2Exhibitor links).
 */
public class Tag2Filter extends Filter {

    private final Tag2ExhibitorRepository tag2ExhibitorRepository;
    private final String tagId;

    public Tag2Filter(Tag2ExhibitorRepository tag2ExhibitorRepository, String tagId) {
        super();
        this.tag2ExhibitorRepository = tag2ExhibitorRepository;
        this.tagId = tagId;
    }

    @Override
    public void applyFilter(QueryBuilder qb, Where where) throws SQLException {
        applyFilter(where);
    }

    @Override
    public void applyFilter(Where where) throws SQLException {
        // Only the exhibitor-id column is selected because an IN sub-query must yield a single
        // column; the tag id is bound as a SelectArg, not spliced into the SQL.
        QueryBuilder<Tag2Exhibitor, String> exhibitorIds = tag2ExhibitorRepository.getDao().queryBuilder()
                .selectColumns(Tag2Exhibitor.EXHIBITOR_ID);
        exhibitorIds.where().eq(Tag2Exhibitor.TAG_ID, new SelectArg(tagId));
        where.and().in(BaseRepository.ID, exhibitorIds);
    }

    @Override
    public String getValue() {
        return tagId;
    }
}

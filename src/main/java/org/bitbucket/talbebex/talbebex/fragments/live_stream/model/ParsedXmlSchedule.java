/*
 * Holds the program items parsed from a schedule together with the date they were parsed. isStale
 * compares that date with the current date through TimeConverter, so callers can tell whether a
 * cached schedule has to be fetched again.
 */
package org.bitbucket.talbebex.talbebex.fragments.live_stream.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.bitbucket.talbebex.talbebex.utils.TimeConverter;

public class ParsedXmlSchedule implements Serializable {
    private Date mDateOfParse = null;
    private List<ProgramItem> mProgramItems = null;

    public ParsedXmlSchedule(Date date, List<ProgramItem> programItems) {
        mDateOfParse = date;
        mProgramItems = programItems;
    }

    public List<ProgramItem> getProgramItems() {
        return mProgramItems;
    }

    /**
     * True once the schedule was parsed a day ago or more.
     */
    public boolean isStale() {

        return TimeConverter.isOlderThanDay(mDateOfParse, TimeConverter.currentDate());

    }
}

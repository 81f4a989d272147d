/*
 * Sorts a calendar day, given in epoch milliseconds, into a status for a list of cycle items and
 * passes that status to the view. All day arithmetic uses a fixed 24-hour day in milliseconds, and
 * whole-day counts come from integer division, so partial days are cut off. updateDayStatuses and
 * findPeriodIndex both start walking the list at index 1, not 0. updateDayStatuses calls at most
 * one view method and stops at the first branch that does. The other methods work on one item at a
 * time and do not touch the view.
 */
package app.calendar;

import com.brilano.lh.newlh.item.CalendarCycleItem;
import com.brilano.lh.newlh.mvp.presenter.calendar.old.CalendarPageStatusView;
import model.CalendarDataModel;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Works out the status of calendar days from the cycle items and passes it to the view
 */
public class CalendarCycleHelper {
    /**
     * The product is computed in int and fits, at 86,400,000; days are always treated as exactly
     * this long.
     */
    private long dayMillis = 24 * 60 * 60 * 1000;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private CalendarDataModel presenter;
    private CalendarPageStatusView view;

    public CalendarCycleHelper(CalendarDataModel presenter, CalendarPageStatusView view) {
        this.presenter = presenter;
        this.view = view;
    }

    /**
     * True when the day falls in a seven-day window that starts at the item's fer start day, or in
     * the same window moved forward by one cycle. In either case the day must also be no earlier
     * than one day before today.
     */
    public boolean isInFerPeriod(CalendarCycleItem firstCycle, long dayInCalendarData, long today, int cycleDuration) {
        long ferStart = firstCycle.getFerStartDay();
        // When the fer start and end days are equal, any day up to six days after the start is
        // rejected here; only later days go on to the window checks.
        if (Long.valueOf(ferStart).equals(firstCycle.getFerEndDay()) && dayInCalendarData <= ferStart + 6 * dayMillis) {
            return false;
        }

        long ferEnd = ferStart + 6 * dayMillis;
        // cycleDuration is widened to long before multiplying, so a large cycle length cannot
        // overflow int here.
        long cycleMillis = cycleDuration * dayMillis;
        // Example: with cycleDuration 28 and fer start on day 10, the windows are days 10–16 and
        // 38–44, both inclusive.
        if ((ferStart <= dayInCalendarData && dayInCalendarData <= ferEnd && today - dayMillis <= dayInCalendarData) ||
                (ferStart + cycleMillis <= dayInCalendarData && dayInCalendarData <= ferEnd + cycleMillis && today - dayMillis <= dayInCalendarData)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first index from 1 whose [perStart, perEnd) range holds the day; the last item
     * also takes any day at or after its own end. Days before item 1, days in gaps, and lists with
     * fewer than two items all give the default of 1.
     */
    public int findPeriodIndex(List<CalendarCycleItem> itemList, long dayInCalendarData) {
        int periodIndex = 1;
        CalendarCycleItem thisPeriod = null;
        long thisPeriodStart = 0, thisPeriodEnd = 0;

        for (int i = 1; i < itemList.size(); i++) {
            thisPeriod = itemList.get(i);
            thisPeriodStart = thisPeriod.getPerStartDay();
            thisPeriodEnd = thisPeriod.getPerEndDay();
            if (i == 1) {
                if (dayInCalendarData >= thisPeriodStart && dayInCalendarData < thisPeriodEnd) {
                    periodIndex = i;
                    break;
                }
            } else if (i == itemList.size() - 1) {
                // The last item has no break, but it is the final iteration, so the loop ends here
                // anyway.
                if ((dayInCalendarData >= thisPeriodStart && dayInCalendarData < thisPeriodEnd) || (dayInCalendarData >= thisPeriodEnd)) {
                    periodIndex = itemList.size() - 1;
                } // for future
            } else {
                if (dayInCalendarData >= thisPeriodStart && dayInCalendarData < thisPeriodEnd) {
                    periodIndex = i;
                    break;
                }
            }
        }
        return periodIndex;
    }

    /**
     * 1-based day number inside the item's flow, which lasts getFlowDay days from perStart; any
     * other day gives 0. Example: a day 2.5 days after perStart gives (2.5 + 1) days / 1 day = 3.
     */
    public long getFlowDayNumber(CalendarCycleItem item, long dayInCalendarData) {
        long duration = item.getFlowDay();
        long perStart = item.getPerStartDay();

        if (dayInCalendarData >= perStart && (dayInCalendarData < perStart + dayMillis * duration)) {
            return (dayInCalendarData - perStart + dayMillis) / dayMillis;
        }
        return 0L;
    }

    /**
     * Gives the level for a day inside the flow; outside of it, or when the level is already set
     * and overwrite is false, the given level is returned.
     */
    public int getFlowLevel(CalendarCycleItem item, boolean overwrite, long dayInCalendarData, int currentLevel) {
        long duration = item.getFlowDay();
        long perStart = item.getPerStartDay();
        long perEnd = perStart + dayMillis * duration;

        // Checks run from the largest offset down, so the first match wins: day 0 → 2, day 1 → 4,
        // day 2 → 3, day 3 → 2, day 4 and later → 1.
        if ((overwrite || currentLevel == 0) && dayInCalendarData < perEnd && dayInCalendarData >= perStart) {
            long sinceStart = dayInCalendarData - perStart;
            if (sinceStart >= 4 * dayMillis) {
                return 1;
            }
            if (sinceStart >= 3 * dayMillis) {
                return 2;
            }
            if (sinceStart >= 2 * dayMillis) {
                return 3;
            }
            if (sinceStart >= dayMillis) {
                return 4;
            }
            if (sinceStart >= 0) {
                return 2;
            }
        }
        return currentLevel;
    }

    /**
     * Within seven days from perStart this returns the 1-based day number, whatever the flow
     * length. Before perStart it returns 1 when the days up to the flow's end are 7 or fewer.
     * Example: with a 5-day flow, 2 days before the start gives 7 and returns 1, while 3 days
     * before gives 8 and returns 0.
     */
    public long getPeriodDayNumber(CalendarCycleItem item, long dayInCalendarData) {
        long duration = item.getFlowDay();
        long perStart = item.getPerStartDay();
        long perEnd = perStart + dayMillis * duration;

        if (dayInCalendarData >= perStart && (dayInCalendarData < perStart + dayMillis * 7)) {
            return (dayInCalendarData - perStart + dayMillis) / dayMillis;
        } else if (dayInCalendarData < perStart && (perEnd - dayInCalendarData) / dayMillis <= 7) {
            return 1L;
        }
        return 0L;
    }

    /**
     * Walks the items from index 1 and sends the view one status for the first item whose window
     * holds the day. A matching window whose extra checks fail produces no call and moves on to
     * the next item.
     */
    public void updateDayStatuses(List<CalendarCycleItem> itemList, long dayInCalendarData, long today) {
        for (int i = 1; i < itemList.size(); i++) {
            CalendarCycleItem thisPeriod = itemList.get(i);
            long duration = thisPeriod.getFlowDay();
            long perStart = thisPeriod.getPerStartDay();
            long perEnd = perStart + dayMillis * duration;
            // getDuration is compared with 21 for the limit hint, and getPerEndDay is used as the
            // bound in the first item's 90-day check.
            int daysBetweenPeriods = thisPeriod.getDuration();
            long nextPeriodStart = thisPeriod.getPerEndDay();

            // Only the first and last items take this branch; in a two-item list, index 1 is the
            // last one.
            if (i == 1 || itemList.size() <= 2 || itemList.size() == 2 || i == itemList.size() - 1) {
                if (i == 1 && itemList.size() > 2) {
                    if (dayInCalendarData >= perStart && dayInCalendarData < perEnd) {
                        // The limit hint replaces the normal status only on day 1 of the flow when
                        // getDuration is 21. Example: the day equals perStart, so (0 + 1 day) / 1
                        // day = 1.
                        if (daysBetweenPeriods != 21 || (dayInCalendarData - perStart + dayMillis) / dayMillis != 1) {
                            view.selectDayInFirstDurationOnPeriod(i, duration);
                        } else {
                            view.isLimitValueHintShow(i, duration, duration == 1);
                        }
                        break;
                    } else if (dayInCalendarData >= perStart && dayInCalendarData < perStart + dayMillis * 7) {
                        view.selectDayInFirstDurationOnFlowChange(i, (dayInCalendarData - perStart + dayMillis) / dayMillis, duration);
                        break;
                    } else if (dayInCalendarData < perStart) {
                        // dayInGap counts days up to the end of the flow, so it includes the flow
                        // length. With a 5-day flow, 2 days before the start gives 7.
                        long dayInGap = (perEnd - dayInCalendarData) / dayMillis;
                        long daysToStartOfPeriod = (perStart - dayInCalendarData) / dayMillis;
                        if (dayInGap <= 7) {
                            // If this 90-day check fails, there is no call and the walk goes on to
                            // the next item.
                            if ((nextPeriodStart - dayInCalendarData) / dayMillis <= 90) {
                                view.selectDayInFirstDurationBeforePeriod(i, dayInGap, duration);
                                break;
                            }
                        } else if (daysToStartOfPeriod >= 21 && daysToStartOfPeriod <= 90) {
                            view.selectDayBeforeOneDuration(i, (int)daysToStartOfPeriod, duration);
                            break;
                        }
                    }
                } else if (i == itemList.size() - 1) {
                    if (dayInCalendarData >= perStart && dayInCalendarData < perEnd) {
                        if (itemList.size() > 2) {
                            long previousPeriodStart = itemList.get(itemList.size() - 2).getPerStartDay();
                            // The call is skipped only when all three hold: at least 90 days since
                            // the previous item's start, the day equals perStart, and the flow is
                            // longer than one day.
                            if ((dayInCalendarData - previousPeriodStart) / dayMillis < 90 || dayInCalendarData != perStart || duration == 1) {
                                view.selectDayInOneDurationOnPeriodHadLast(i, (dayInCalendarData - perStart + dayMillis) / dayMillis, duration);
                                break;
                            }
                        } else {
                            view.selectDayInOneDurationOnPeriod(i, (dayInCalendarData - perStart + dayMillis) / dayMillis, duration);
                            break;
                        }
                    } else if (dayInCalendarData >= perStart && dayInCalendarData < perStart + dayMillis * 7) {
                        view.selectDayInOneDurationOnFlowChange(i, (dayInCalendarData - perStart + dayMillis) / dayMillis, duration);
                        break;
                    } else if (dayInCalendarData >= perStart) {
                        long dayInFutureDuration = (dayInCalendarData - perStart) / dayMillis;
                        long dayAfterLastPeriod = (dayInCalendarData - itemList.get(itemList.size() - 1).getPerStartDay()) / dayMillis;
                        // Because i is the last index, both counts are taken from this item's
                        // start, so the call needs 21 to 90 whole days since it.
                        if (dayInFutureDuration >= 21 && dayAfterLastPeriod <= 90) {
                            view.selectDayInOneDurationOnFuture(i, duration);
                            break;
                        }
                    } else {
                        long dayInGap = (perEnd - dayInCalendarData) / dayMillis;
                        long daysToStartOfPeriod = (perStart - dayInCalendarData) / dayMillis;
                        if (dayInGap <= 7) {
                            if (itemList.size() > 2) {
                                long previousPeriodStart = itemList.get(i - 1).getPerStartDay();
                                // With an earlier item, the status also needs at least 21 days
                                // since that item's start.
                                if ((dayInCalendarData - previousPeriodStart) / dayMillis >= 21) {
                                    view.selectDayInOneDurationBeforePeriodHadLast(i, dayInGap, duration);
                                    break;
                                }
                            } else {
                                view.selectDayInOneDurationBeforePeriod(i, dayInGap, duration);
                                break;
                            }
                        } else if (daysToStartOfPeriod >= 21 && daysToStartOfPeriod <= 90) {
                            if (itemList.size() > 2) {
                                long dayAfterPreviousDuration = (dayInCalendarData - itemList.get(i - 1).getPerStartDay()) / dayMillis;
                                if (dayAfterPreviousDuration >= 21 && dayAfterPreviousDuration <= 90) {
                                    view.selectDayInMiddleDuration(i, (int) daysToStartOfPeriod, duration);
                                }
                                // Breaks whether or not the call was made, so no later item is
                                // examined.
                                break;
                            } else if (itemList.size() == 2) {
                                view.selectDayBeforeOneDuration(i, (int) daysToStartOfPeriod, duration);
                                break;
                            } else {
                                break;
                            }
                        }
                    }
                }
            } else if (dayInCalendarData >= perStart && dayInCalendarData < perEnd) {
                if (daysBetweenPeriods != 21 || (dayInCalendarData - perStart + dayMillis) / dayMillis != 1) {
                    view.selectDayInMiddleDurationOnPeriod(i, (dayInCalendarData - perStart + dayMillis) / dayMillis, duration);
                } else {
                    view.isLimitValueHintShow(i, duration, duration == 1);
                }
                break;
            } else if (dayInCalendarData >= perStart && dayInCalendarData < perStart + dayMillis * 7) {
                view.selectDayInMiddleDurationOnFlowChange(i, (dayInCalendarData - perStart + dayMillis) / dayMillis, duration);
                break;
            } else if (dayInCalendarData < perStart) {
                long dayInGap = (perEnd - dayInCalendarData) / dayMillis;
                long daysToStartOfPeriod = (perStart - dayInCalendarData) / dayMillis;
                if (dayInGap <= 7) {
                    // If fewer than 21 days have passed since the previous item's start, there is
                    // no call and the walk continues.
                    if ((dayInCalendarData - itemList.get(i - 1).getPerStartDay()) / dayMillis >= 21) {
                        view.selectDayInMiddleDurationBeforePeriod(i, dayInGap, duration);
                        break;
                    }
                } else if (daysToStartOfPeriod >= 21 && daysToStartOfPeriod <= 90) {
                    long dayAfterPreviousDuration = (dayInCalendarData - itemList.get(i - 1).getPerStartDay()) / dayMillis;
                    if (dayAfterPreviousDuration >= 21 && dayAfterPreviousDuration <= 90)
                        view.selectDayInMiddleDuration(i, (int)daysToStartOfPeriod, duration);
                    break;
                }
            }
        }
    }
}

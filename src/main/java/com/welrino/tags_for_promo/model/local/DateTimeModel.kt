/*
 * Stores a date and time range row, made of day of week, day-of-year bounds, start and end dates
 * and times, and a linked Recommend, all nullable. CardCounts is served by renaming alone:
 * primaryCount reads startDayOfYear, totalCount reads endDayOfYear, createdTime reads startDate
 * and primaryTime reads startTime.
 */
package com.welrino.tags_for_promo.model.local

import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import app.model.CardCounts

@Table(name = "DtRec")
class DateTimeModel : BaseModel(), CardCounts {
    @Column(name = "doW")
    var dayOfWeek: Int? = null
    @Column(name = "sDy")
    var startDayOfYear: Int? = null
    @Column(name = "eDy")
    var endDayOfYear: Int? = null
    @Column(name = "sDt")
    var startDate: Long? = null
    @Column(name = "eDt")
    var endDate: Long? = null
    @Column(name = "sTm")
    var startTime: Long? = null
    @Column(name = "eTm")
    var endTime: Long? = null
    @Column(name = "ReMnd")
    var recommendation: Recommend? = null

    override val primaryCount: Int?
        get() = startDayOfYear

    /**
     * A row with dayOfWeek 3 reports 3 as its secondaryCount.
     */
    override val secondaryCount: Int?
        get() = dayOfWeek

    override val totalCount: Int?
        get() = endDayOfYear

    override val createdTime: Long?
        get() = startDate

    override val secondaryTime: Long?
        get() = endDate

    override val primaryTime: Long?
        get() = startTime

    override val updatedTime: Long?
        get() = endTime
}

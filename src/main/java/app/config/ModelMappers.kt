/*
 * Extension functions that overwrite fields of a DateTimeModel or a Recommend in place from a
 * CardCounts or a ResultEntry, without returning anything.
 */
package app.config

import app.model.CardCounts
import app.prefs.ResultEntry
import com.welrino.tags_for_promo.model.local.DateTimeModel
import com.welrino.tags_for_promo.model.local.Recommend

/**
 * Fields map across without matching names; for example, primaryCount fills startDayOfYear and
 * secondaryCount fills dayOfWeek.
 */
fun DateTimeModel.copyDateTime(dateTime: CardCounts) {
    startDate = dateTime.createdTime
    endDate = dateTime.secondaryTime
    startDayOfYear = dateTime.primaryCount
    endDayOfYear = dateTime.totalCount
    startTime = dateTime.primaryTime
    endTime = dateTime.updatedTime
    dayOfWeek = dateTime.secondaryCount
}

/**
 * Overwrites only the three string fields of this Recommend, through its encoding setters.
 */
fun Recommend.copyRecommendation(recommendation: ResultEntry) {
    setTypesStr(recommendation.getTimeSpec())
    setLocationsStr(recommendation.getLangCodes())
    setTranslationStr(recommendation.getTrnId())
}

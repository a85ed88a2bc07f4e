/*
 * Mirrors server category, card, section and recommendation data into an ActiveAndroid SQLite
 * store and reads it back for the UI. The three sync methods each delete the affected rows inside
 * one transaction, rebuild them from DTOs through the private create helpers, report every saved
 * category or recommendation to a TagListener and every language seen to the SyncStore. Query
 * methods return models, lists or raw Cursors built from TableSchema column fragments.
 * buildRecommendations merges the sections of recommendations whose date or time filters match the
 * current moment into StateHolder groups. Only syncCategories calls syncStore.beginSync, while all
 * three sync methods end with endSync.
 */
package app.bridge;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.welrino.tags_for_promo.model.local.BaseModel;
import com.welrino.tags_for_promo.model.local.CardModel;
import com.welrino.tags_for_promo.model.local.Category;
import com.welrino.tags_for_promo.model.local.DateTimeModel;
import com.welrino.tags_for_promo.model.local.Message;
import com.welrino.tags_for_promo.model.local.Recommend;
import com.welrino.tags_for_promo.model.local.SectionModel;
import com.welrino.tags_for_promo.model.local.Snippet;
import com.welrino.tags_for_promo.model.local.WrdSnippet;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoField;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import app.config.ModelMappersKt;
import app.core2.ListUtils;
import app.di.ServiceLocator;
import app.model.CardCounts;
import app.model.Hashtag;
import app.model2.Item;
import app.model2.Row;
import app.prefs.CardDto;
import app.prefs.CategoryDto;
import app.prefs.ResultEntry;
import app.prefs.Section;
import app.state.DefaultStateHolder;
import app.state.StateHolder;
import app.tags2.SyncStore;
import app.tags2.TableSchema;
import app.tags2.TagTheme;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/***
 * Класс промежуточного слоя для работы с локальной БД.
 */
public final class LocalTagRepository {

    /**
     * Supplies the column names and SQL fragments used in most where and orderBy clauses; a few
     * queries also use literal column names such as "ReMnd", "sDt" or "doW".
     */
    private final TableSchema columns;
    /**
     * Receives one language flag per language found during a sync, followed by an endSync call.
     */
    private final SyncStore syncStore;

    public LocalTagRepository(TableSchema columns, SyncStore syncStore) {
        this.columns = columns;
        this.syncStore = syncStore;
    }

    /**
     * The isLoading argument is stored through setFavorite. syncCategories passes true when the
     * card's English text matches a translation key that deleteCards collected from a loading
     * card, so that state carries over a full resync.
     */
    private CardModel createCard(CardDto cardDto, Category category, boolean isLoading) {
        CardModel cardModel = new CardModel();
        cardModel.category = category;
        cardModel.setTranslation(cardDto.getTranslation());
        cardModel.setPosition(cardDto.position);
        cardModel.setFavorite(isLoading);
        cardModel.setLanguage(cardDto.language);
        cardModel.setTags(cardDto.tags);
        cardModel.save();
        return cardModel;
    }

    private Category createCategory(CategoryDto categoryDto) {
        Category category = new Category();
        category.setType(categoryDto.type);
        category.setTranslation(categoryDto.getTranslation());
        category.setColor(categoryDto.color);
        category.setPosition(categoryDto.position);
        category.save();
        return category;
    }

    /**
     * Failures are printed and swallowed, so one bad filter loses only that DateTimeModel and
     * leaves the recommendation and its other filters in place.
     */
    private void createDateTime(CardCounts counts, Recommend recommend) {
        try {
            DateTimeModel dateTimeModel = new DateTimeModel();
            ModelMappersKt.copyDateTime(dateTimeModel, counts);
            dateTimeModel.setRecommendation(recommend);
            dateTimeModel.save();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when mapping or saving throws; syncRecommends then skips that entry's sections,
     * filters and listener call.
     */
    private Recommend createRecommend(ResultEntry resultEntry) {
        Recommend recommend = null;

        try {
            recommend = new Recommend();
            ModelMappersKt.copyRecommendation(recommend, resultEntry);
            recommend.save();
        } catch (Throwable ex) {
            recommend = null;
        }

        return recommend;
    }

    /**
     * The section is linked to a category, so deleteSections can find it through the category
     * column.
     */
    private SectionModel createSection(Category category, Section section) {
        SectionModel sectionModel = new SectionModel();
        sectionModel.category = category;
        sectionModel.setLanguage(section.getLanguage());
        sectionModel.setTopicsStr(section.getTopics());
        sectionModel.save();
        return sectionModel;
    }

    /**
     * The section is linked to a recommendation rather than a category, which lets
     * deleteRecommendSections and deleteSections each remove only their own kind.
     */
    private SectionModel createRecommendSection(Recommend recommend, Section section) {
        SectionModel sectionModel = new SectionModel();
        sectionModel.setRecommendation(recommend);
        sectionModel.setLanguage(section.getLanguage());
        sectionModel.setTopicsStr(section.getTopics());
        sectionModel.save();

        return sectionModel;
    }

    private void deleteCategories() {
        new Delete()
                .from(Category.class)
                .execute();
    }

    /**
     * Only category-linked sections are removed, so recommendation sections survive a category or
     * section resync.
     */
    private void deleteSections() {
        new Delete()
                .from(SectionModel.class)
                .where(columns.categoryColumn + " IS NOT NULL")
                .execute();
    }

    /**
     * Only non-custom cards are selected, so cards added through addCard or addCardWithWords
     * (saved with setCustom(true)) survive. Before each deletion, the non-empty translation key of
     * every card whose isLoading() is true is added to fullLoadKeys. Sections and categories are
     * removed only after the cards are gone.
     */
    private void deleteCards(Set<String> fullLoadKeys) {

        List<CardModel> list = new Select()
                .from(CardModel.class)
                .where(columns.customColumn + columns.equalsParam, columns.flagFalse)
                .execute();

        for (CardModel cardModel : list) {
            if (cardModel.isLoading()) {
                String key = cardModel.getTranslationKey();

                if (!TextUtils.isEmpty(key)) {
                    fullLoadKeys.add(key);
                }
            }

            cardModel.delete();
        }

        deleteSections();
        deleteCategories();
    }

    private void deleteDateTimes() {
        new Delete()
                .from(DateTimeModel.class)
                .execute();
    }

    /**
     * Selects recommendation sections by the literal "ReMnd" column, the same one
     * findSectionsByRecommend filters on.
     */
    private void deleteRecommendSections() {
        new Delete()
                .from(SectionModel.class)
                .where("ReMnd IS NOT NULL")
                .execute();
    }

    private void deleteRecommends() {
        new Delete()
                .from(Recommend.class)
                .execute();
    }

    /**
     * Instantiates the class reflectively and returns null if that throws. M is inferred at the
     * call site, so a type that does not match the caller's variable fails with ClassCastException
     * there.
     */
    public <M extends BaseModel> M createModel(Cursor cursor, Class<? extends BaseModel> type) {
        M model = null;
        try {
            model = (M) Class.forName(type.getName()).newInstance();
            // Position -1 means the cursor is before its first row, so the model is returned
            // unfilled instead of reading a nonexistent row.
            if (cursor.getPosition() != -1) {
                model.loadFromCursor(cursor);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Matches date filters against both midnight in UTC epoch seconds and the day of year. In a
     * leap year, 2024-03-01 is day 61 and becomes 60, the same value 2023-03-01 has; 29 February
     * (day 60) becomes 59 and so matches filters for 28 February.
     */
    private List<DateTimeModel> findDateTimesOn(LocalDateTime localDateTime) {
        LocalDateTime  timeMidnight = LocalDateTime.of(localDateTime.toLocalDate(), LocalTime.MIN);

        long ldd = (timeMidnight.toEpochSecond(ZoneOffset.UTC));
        long dayOfYear = localDateTime.getLong(ChronoField.DAY_OF_YEAR);
        // day of year counted as in a non-leap year
        if (localDateTime.toLocalDate().isLeapYear() && dayOfYear >= 60) {
            dayOfYear --;
        }

        From from = new Select()
                .from(DateTimeModel.class);

        // SQL gives AND precedence over OR, so each or(...).and(...) chain forms one alternative.
        // The last two cover ranges that wrap past year end: with sDy 350 and eDy 10, day 355
        // matches the first wrap clause and day 5 matches the second.
        return from
                .where("sDt = " + ldd)
                .or("sDt <= " + ldd).and("eDt >= " + ldd)
                .or("sDy = " + dayOfYear)
                .or("sDy <= " + dayOfYear).and("eDy >= " + dayOfYear)
                .or("sDy <= " + dayOfYear).and("eDy <= " + dayOfYear).and("eDy < sDy")
                .or("sDy >= " + dayOfYear).and("eDy >= " + dayOfYear).and("eDy < sDy")
                .execute();
    }

    /**
     * MILLI_OF_DAY gives milliseconds since midnight and DAY_OF_WEEK runs from 1 (Monday) to 7. A
     * matching doW is enough on its own. The wrap clauses handle windows across midnight: with sTm
     * 79,200,000 (22:00) and eTm 7,200,000 (02:00), 23:00 (82,800,000) matches the first wrap
     * clause.
     */
    private List<DateTimeModel> findDateTimesAtTime(LocalDateTime localDateTime) {
        long  timeDiff = localDateTime.getLong(ChronoField.MILLI_OF_DAY);
        long dOW = localDateTime.getLong(ChronoField.DAY_OF_WEEK);

        From from = new Select()
                .from(DateTimeModel.class);

        return from
                .where("doW = " + dOW).or("sTm <= " + timeDiff).and("eTm >= " + timeDiff)
                .or("sTm <= " + timeDiff).and("eTm <= " + timeDiff).and("eTm < sTm")
                .or("sTm >= " + timeDiff).and("eTm >= " + timeDiff).and("eTm < sTm")
                .execute();
    }

    /**
     * SQLite random() shuffles the matching rows and executeSingle keeps one, or null when none
     * match.
     */
    private Recommend findRandomRecommend() {
        return new Select()
                .from(Recommend.class)
                .where("tps" + columns.likeParam, columns.like("RANDOM"))
                .orderBy("random()")
                .executeSingle();
    }

    public Category findCategoryByName(String name) {
        return new Select()
                .from(Category.class)
                .where(columns.nameColumn + columns.equalsParam, name)
                .executeSingle();
    }

    public Category findCategoryByOrder(int order) {
        return new Select()
                .from(Category.class)
                .where(columns.orderColumn + columns.equalsParam, order)
                .executeSingle();
    }

    /**
     * For each language, appends "recommendation id AND that language", joining the languages with
     * OR, so rows match in any listed language. The result is sorted by language. Returns null
     * when ListUtils.isNotEmpty rejects the list.
     */
    public List<SectionModel> findSectionsByRecommend(Recommend recommend, List<String> languages) {
        List<SectionModel> result = null;

        if (ListUtils.isNotEmpty(languages)) {
            From from = new Select()
                    .from(SectionModel.class)
                    .orderBy(columns.languageColumn + columns.asc);
            boolean isNotFirst = false;
            for (String lang : languages) {
                if (isNotFirst) {
                    from.or("ReMnd" + columns.equalsParam, recommend.getId());
                } else {
                    isNotFirst = true;
                    from.where("ReMnd" + columns.equalsParam, recommend.getId());
                }

                from.and(columns.languageColumn + columns.equalsParam, lang);
            }

            result = from.execute();
        }

        return result;
    }

    /**
     * Builds the same per-language OR chain as findSectionsByRecommend, but on the category
     * column, and also returns null for a rejected language list.
     */
    public List<SectionModel> findSectionsByCategory(Category category, List<String> languages) {
        List<SectionModel> result = null;

        if (ListUtils.isNotEmpty(languages)) {
            From from = new Select()
                    .from(SectionModel.class)
                    .orderBy(columns.languageColumn + columns.asc);
            boolean isNotFirst = false;
            for (String lang : languages) {
                if (isNotFirst) {
                    from.or(columns.categoryColumn + columns.equalsParam, category.getId());
                } else {
                    isNotFirst = true;
                    from.where(columns.categoryColumn + columns.equalsParam, category.getId());
                }

                from.and(columns.languageColumn + columns.equalsParam, lang);
            }

            result = from.execute();
        }

        return result;
    }

    /**
     * Filters on the favorite column equal to flagTrue, so only those cards are returned and not
     * every row.
     */
    public List<CardModel> findAllCards() {
        return new Select()
                .from(CardModel.class)
                .where(columns.favoriteColumn + columns.equalsParam, columns.flagTrue)
                .execute();
    }

    /**
     * Returns only custom cards. isRandom does not shuffle; it only reverses the Id order to
     * descending.
     */
    public List<CardModel> findCardsOrdered(boolean isRandom) {
        String order = (isRandom) ? columns.desc : columns.asc;
        return new Select()
                .from(CardModel.class)
                .where(columns.customColumn + columns.equalsParam, columns.flagTrue)
                .orderBy("Id " + order)
                .execute();
    }

    /**
     * Same per-language OR chain, ordered by language descending and then translation ascending.
     * Unlike the section finders, it returns an empty list instead of null.
     */
    public List<CardModel> findCardsByCategory(Category category, List<String> languages) {
        List<CardModel> result;

        if (ListUtils.isNotEmpty(languages)) {
            From from = new Select()
                    .from(CardModel.class)
                    .orderBy(columns.languageColumn + columns.desc + ", translation" + columns.asc);

            boolean isNotFirst = false;
            for (String lang : languages) {
                if (isNotFirst) {
                    from.or(columns.categoryColumn + columns.equalsParam, category.getId());
                } else {
                    isNotFirst = true;
                    from.where(columns.categoryColumn + columns.equalsParam, category.getId());
                }

                from.and(columns.languageColumn + columns.equalsParam, lang);
            }

            result = from.execute();
        } else {
            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * Returns null unless both the text and the word list are present. The card is saved as
     * custom, so deleteCards will not remove it on resync.
     */
    public CardModel addCardWithWords(String tem, List<Hashtag> words) {
        CardModel result = null;

        if (!TextUtils.isEmpty(tem) && ListUtils.isNotEmpty(words)) {
            result = new CardModel();
            result.setEnglishTranslation(tem);
            result.setCustom(true);
            result.setTagList(words);
            result.save();

            result.getItems();
        }

        return result;
    }

    /**
     * Same rules as addCardWithWords, but the tags are given as one string.
     */
    public CardModel addCard(String tem, String tags) {
        CardModel result = null;

        if (!TextUtils.isEmpty(tem) && !TextUtils.isEmpty(tags)) {
            result = new CardModel();
            result.setEnglishTranslation(tem);
            result.setTags(tags);
            result.setCustom(true);
            result.save();

            result.getItems();
        }

        return result;
    }

    /**
     * Id is aliased as _id, the column Android's CursorAdapter requires. Categories with order 0
     * or 1 are excluded and rows are grouped by order. The query is run without bind arguments, so
     * it relies on the clauses holding literal values. The caller owns the returned cursor and
     * must close it.
     */
    public Cursor getCategoriesCursor() {
        Class<? extends BaseModel> entityClass = Category.class;
        String categoryTable = Cache.getTableInfo(entityClass).getTableName();
        From catsSelect = new Select(categoryTable + ".*, " + categoryTable + ".Id as _id")
                .from(entityClass)
                .where(columns.categoryColumn + "." + columns.orderColumn + " != " + 1)
                .and(columns.categoryColumn + "." + columns.orderColumn + " != " + 0)
                .groupBy(columns.orderColumn);

        String query = catsSelect.toSql();
        SQLiteDatabase database = Cache.openDatabase();
        return database.rawQuery(query, null);
    }

    /**
     * Adds the same _id alias. The search text goes through the where clause as a bound argument,
     * so getArguments is passed to rawQuery. For messages, distinct plus groupBy text collapses
     * rows that repeat the same text. The caller must close the cursor.
     */
    public Cursor getCursor(String text, Class<? extends BaseModel> entityClass) {
        String tableName = Cache.getTableInfo(entityClass).getTableName();
        Select select = new Select(tableName + ".*, " + tableName + ".Id as _id");
        From from;

        if (entityClass == CardModel.class) {
            From cardSelect = select.from(CardModel.class)
                    .orderBy(columns.orderColumn);

            if (!TextUtils.isEmpty(text)) {
                cardSelect.where(columns.cardSearchColumn + columns.likeParam, columns.tagsLike(text));
            }

            from = cardSelect;
        } else if (entityClass == Category.class) {
            From catSelect = select.from(Category.class)
                    .orderBy(columns.orderColumn);

            if (!TextUtils.isEmpty(text)) {
                catSelect.where(columns.categorySearchColumn + columns.likeParam, columns.like(text));
            }

            from = catSelect;
        } else if (entityClass == Message.class) {
            From messageSelect = select.distinct().from(Message.class)
                    .groupBy(columns.textColumn);

            if (!TextUtils.isEmpty(text)) {
                messageSelect.where(columns.textColumn + columns.likeParam, columns.like(text));
            }

            from = messageSelect;
        } else {
            from = null;
        }

        String query = from.toSql();
        SQLiteDatabase database = Cache.openDatabase();
        return database.rawQuery(query, from.getArguments());
    }

    /**
     * The default category is the one with order 1, one of the two orders getCategoriesCursor
     * hides.
     */
    public Category findDefaultCategory() {
        return new Select()
                .from(Category.class)
                .where(columns.orderColumn + columns.equalsParam, 1)
                .executeSingle();
    }

    public Snippet findSnippet(String snippetName) {
        return new Select()
                .from(Snippet.class)
                .where("name" + columns.equalsParam, snippetName)
                .executeSingle();
    }

    public WrdSnippet findWrdSnippet(String snippetName) {
        return new Select()
                .from(WrdSnippet.class)
                .where("name" + columns.equalsParam, snippetName)
                .executeSingle();
    }

    /**
     * Returns null without querying when the text is null or empty.
     */
    public Message findMessage(String message) {
        Message result = null;

        if (!TextUtils.isEmpty(message)) {
            result = new Select()
                    .from(Message.class)
                    .where(columns.textColumn + columns.equalsParam, message)
                    .executeSingle();
        }

        return result;
    }

    /**
     * Groups sections by header row in a LinkedHashMap, so groups keep first-seen order. The first
     * section with a header seeds its holder; later ones with an equal header append their topics.
     * When order is true, a bullet Row carrying the section index goes before each appended batch.
     */
    private void collectSections(Recommend recommendation, LinkedHashMap<Item, DefaultStateHolder> sectionsMap, boolean order) {
        if (recommendation != null) {
            List<SectionModel> sections = recommendation.loadSections();
            if (sections != null && !sections.isEmpty()) {
                for (int i = 0, count = sections.size(); i < count; i++) {
                    SectionModel sectionModel = sections.get(i);

                    Row header = sectionModel.getHeaderItem();
                    DefaultStateHolder stateHolder = sectionsMap.get(header);
                    if (stateHolder == null) {
                        stateHolder = new DefaultStateHolder();
                        stateHolder.getItemSet().addAll(sectionModel.getTopicItems());
                        sectionsMap.put(header, stateHolder);
                    } else {
                        if (order) {
                            String bullet = "•";
                            stateHolder.getItemSet().add(new Row(bullet, 3, false, (long) i));
                        }

                        stateHolder.getItemSet().addAll(sectionModel.getTopicItems());
                    }
                }
            }
        }
    }

    /**
     * Collects sections from three sources in a fixed order: time-of-day matches without bullets,
     * then one random recommendation, then date matches. This order decides both group order and
     * where bullets appear.
     */
    public List<StateHolder> buildRecommendations() {
        LocalDateTime ldt = LocalDateTime.now();
        LinkedHashMap<Item, DefaultStateHolder> tempMap = new LinkedHashMap<>();
        List<DateTimeModel> dateTimes = findDateTimesAtTime(ldt);
        if (dateTimes != null && !dateTimes.isEmpty()) {
            for (DateTimeModel dateTimeModel : dateTimes) {
                collectSections(dateTimeModel.getRecommendation(), tempMap, false);
            }
        }

        collectSections(findRandomRecommend(), tempMap, true);

        dateTimes = findDateTimesOn(ldt);
        if (dateTimes != null && !dateTimes.isEmpty()) {
            for (DateTimeModel dateTimeModel : dateTimes) {
                collectSections(dateTimeModel.getRecommendation(), tempMap, true);
            }
        }

        List<StateHolder> tempSections = new ArrayList<>();
        if (!tempMap.isEmpty()) {
            // sections with fewer than 3 items are merged into a single one at the end
            DefaultStateHolder categoryStateHolder = null;
            for (Map.Entry<Item, DefaultStateHolder> mapEntry : tempMap.entrySet()) {
                DefaultStateHolder stateHolder = mapEntry.getValue();
                int sectionSize = stateHolder.getItemSet().size();
                // Bullet rows count toward the size. Sizes 5, 2, 1, 4 give the result [5, 4, 3]:
                // the first small holder absorbs the items of the others and is appended last.
                if (sectionSize < 3) {
                    if (categoryStateHolder == null) {
                        categoryStateHolder = stateHolder;
                    } else {
                        categoryStateHolder.getItemSet().addAll(stateHolder.getItemSet());
                    }
                } else {
                    tempSections.add(stateHolder);
                }
            }

            if (categoryStateHolder != null) {
                tempSections.add(categoryStateHolder);
            }
        }

        return tempSections;
    }

    public void saveCard(CardModel card) {
        if (card != null) {
            card.save();
        }
    }

    /**
     * defer runs the query only when subscribed, on whatever scheduler the subscriber uses.
     */
    public Observable<List<Hashtag>> loadCardsAsync(String query, int limit) {
        return Observable.defer(new Callable<ObservableSource<? extends List<Hashtag>>>() {

            @Override
            public ObservableSource<? extends List<Hashtag>> call() throws Exception {
                From select = new Select()
                        .from(CardModel.class);

                if (!TextUtils.isEmpty(query)) {
                    select.where(columns.cardSearchColumn + columns.likeParam, columns.tagsLike(query));
                }

                List<CardModel> cards = select.execute();
                Set<Hashtag> tags = new HashSet<>();

                // The size is checked after each whole card, so one card can push the set past the
                // limit. With a limit of 0 or below, the loop stops after the first card.
                for (CardModel card : cards) {
                    tags.addAll(card.filterTags(query));

                    if (tags.size() >= limit) {
                        break;
                    }
                }

                return Observable.just(new ArrayList<>(tags));
            }
        }).flatMap(new Function<List<Hashtag>, ObservableSource<List<Hashtag>>>() {
            @Override
            public Observable<List<Hashtag>> apply(List<Hashtag> list) {
                // Sorts the distinct tags case-insensitively, because the HashSet gives no order
                // of its own.
                return Observable.fromIterable(list)
                        .toSortedList(new Comparator<Hashtag>() {
                            @Override
                            public int compare(Hashtag hashTag1, Hashtag hashTag2) {
                                return hashTag1.tag.compareToIgnoreCase(hashTag2.tag);
                            }
                        })
                        .toObservable();
            }
        });
    }

    public void saveSnippet(Snippet snippet) {
        if (snippet == null) {
            return;
        }
        snippet.save();
    }

    public void clearSnippets() {
        new Delete()
                .from(Snippet.class)
                .execute();
    }

    public void saveWrdSnippet(WrdSnippet snippet) {
        if (snippet == null) {
            return;
        }
        snippet.save();
    }

    /**
     * Returns true for any non-empty text, even when it is already stored; in that case no second
     * row is written.
     */
    public boolean saveMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }

        if (findMessage(message) == null) {
            Message messageModel = new Message();
            messageModel.text = message;
            messageModel.save();
        }

        return true;
    }

    /**
     * Any error from clearing the model cache is ignored.
     */
    public void clearCache() {
        try {
            ActiveAndroid.clearCache();
        } catch (Throwable e) {
        }
    }

    /**
     * A null list returns before any transaction or delete. If anything throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the deletes and inserts.
     * Listener calls already made are not undone.
     */
    public void syncRecommends(List<ResultEntry> recommendations, final TagListener tagListener) {
        if (recommendations == null) {
            return;
        }
        ActiveAndroid.beginTransaction();
        try {
            deleteRecommendSections();
            deleteDateTimes();
            deleteRecommends();
            Set<String> tags = new HashSet<>();
            // Every recommendation tag uses the same theme icon and color, unlike category tags,
            // which take their own type name and color.
            TagTheme t = ServiceLocator.get(TagsCore.class).getTheme();
            String icon = t.socialHashTagIcon;
            int color = t.primaryDayColor;

            for (ResultEntry recommend : recommendations) {
                // Null or empty entries are skipped, as are entries whose Recommend could not be
                // saved.
                if (recommend != null && !recommend.isEmpty()) {
                    Recommend recommendation = createRecommend(recommend);
                    if (recommendation != null) {
                        List<Section> sections = recommend.getSections();
                        if (sections != null) {
                            for (Section section : sections) {
                                if (section.isValid()) {
                                    SectionModel sectionModel = createRecommendSection(recommendation, section);
                                    tags.add(sectionModel.getLanguage());
                                }
                            }
                        }

                        List<CardCounts> dateFilters = recommend.getDateFilters();
                        if (dateFilters != null) {
                            for (CardCounts dateFilter : dateFilters) {
                                createDateTime(dateFilter, recommendation);
                            }
                        }

                        String catName = recommendation.getParsedTranslation().getName();
                        if (catName == null) {
                            // A missing name falls back to "~" so the listener always gets a
                            // non-null name.
                            catName = "~";
                        }
                        tagListener.onTagSelected(new TagItem(catName, icon,color));
                    }
                }
            }

            // A language counts as the user's own if it equals the device's default language, "en"
            // or "em", ignoring case.
            String locale = Locale.getDefault().getLanguage();
            for (String tag : tags) {
                if (!TextUtils.isEmpty(tag)) {
                    boolean mine = tag.equalsIgnoreCase(locale) || tag.equalsIgnoreCase("en") || tag.equalsIgnoreCase("em");
                    syncStore.putLanguage(tag, mine);
                }
            }
            syncStore.endSync();

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Opens the sync store with beginSync before deleting. deleteCards fills tags with keys of
     * loading cards, and each new card whose English text is in that set is created with isLoading
     * true.
     */
    public void syncCategories(List<CategoryDto> categoryDto, TagListener tagListener) {
        ActiveAndroid.beginTransaction();
        try {
            syncStore.beginSync();
            Set<String> tags = new HashSet<>();
            Set<String> categoryTags = new HashSet<>();

            deleteCards(tags);
            for (CategoryDto catDto : categoryDto) {
                if (catDto != null) {
                    // Categories at position 0 or 1 are kept even without cards; other categories
                    // need at least one card.
                    boolean canSave = ListUtils.isNotEmpty(catDto.cards) || catDto.position == 1 || catDto.position == 0;
                    if (canSave) {
                        Category cat = createCategory(catDto);
                        for (CardDto cardDto : catDto.cards) {
                            String englishText = cardDto.getEnglishText();
                            CardModel card = createCard(cardDto, cat, !TextUtils.isEmpty(englishText) && tags.contains(englishText));
                            categoryTags.add(card.getLanguage());
                        }

                        String catName = cat.getTranslation().getName();
                        if (catName == null) {
                            catName = "~";
                        }
                        tagListener.onTagSelected(new TagItem(catName, cat.getTypeName(), cat.getColor()));
                    }
                }
            }

            String locale = Locale.getDefault().getLanguage();
            for (String tag : categoryTags) {
                if (!TextUtils.isEmpty(tag)) {
                    // Unlike the other two syncs, "em" is not treated as the user's own language
                    // here.
                    boolean mine = tag.equalsIgnoreCase(locale) || tag.equalsIgnoreCase("en");
                    syncStore.putLanguage(tag, mine);
                }
            }
            syncStore.endSync();

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * A null or empty list returns before any transaction. Sections attach only to categories
     * found by name equal to catDto.type that already have an id, so categories must be synced
     * first.
     */
    public void syncSections(List<CategoryDto> categoryDto, TagListener tagListener) {
        if (categoryDto == null || categoryDto.isEmpty()) {
            return;
        }

        ActiveAndroid.beginTransaction();

        try {
            deleteSections();
            Set<String> tags = new HashSet<>();

            for (CategoryDto catDto : categoryDto) {
                if (catDto != null) {
                    if (ListUtils.isNotEmpty(catDto.sections)) {
                        Category cat = findCategoryByName(catDto.type);
                        // A category that is missing or unsaved is skipped entirely: no sections
                        // and no listener call.
                        if (cat != null && cat.hasId()) {
                            List<Section> sections = catDto.sections;
                            for (Section section : sections) {
                                if (section.isValid()) {
                                    SectionModel sectionModel = createSection(cat, section);
                                    tags.add(sectionModel.getLanguage());
                                }
                            }

                            String catName = cat.getTranslation().getName();
                            if (catName == null) {
                                catName = "~";
                            }
                            tagListener.onTagSelected(new TagItem(catName, cat.getTypeName(), cat.getColor()));
                        }
                    }
                }
            }

            String locale = Locale.getDefault().getLanguage();
            for (String tag : tags) {
                if (!TextUtils.isEmpty(tag)) {
                    boolean mine = tag.equalsIgnoreCase(locale) || tag.equalsIgnoreCase("en") || tag.equalsIgnoreCase("em");
                    syncStore.putLanguage(tag, mine);
                }
            }
            syncStore.endSync();

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * A null message is ignored.
     */
    public void deleteMessage(Message message) {
        if (message != null) {
            message.delete();
        }
    }

    /**
     * Null is ignored; any card can be deleted here, including custom cards that deleteCards
     * keeps.
     */
    public void deleteCard(CardModel cardModel) {
        if (cardModel != null) {
            cardModel.delete();
        }
    }
}

/*
 * Fills an HTML event template for one event instance by replacing comment markers such as <!--
 * PH_TITLE_PH --> with data read through the DAOs. The constructor loads the instance and prepares
 * three date formats. buildEventHtml then loads the event in the page language, its params,
 * categories, sibling instances, images, parent and children, and chains String.replace calls over
 * the template. The date text depends on the indefinite, all-day and same-day cases. Some markers
 * are replaced unconditionally, such as date, title, location, images, directions, address, phone,
 * email and children; the others are replaced only when data exist, and otherwise the marker stays
 * in the output.
 */
package hu.jalmetra.fuveszkertszeged.Pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.fuveszkertszeged.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CPNativeEvent extends hu.jalmetra.EContentViewer.Pages.CPNativeEvent {

    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    protected boolean useLongDescriptionHtml = false;

    /**
     * Loaded once in the constructor. buildEventHtml returns an empty string when it is null.
     */
    private EventInstance eventInstance;
    /**
     * All three formats use the default locale and time zone, so the same instant can print
     * differently on devices set to different zones.
     */
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdfWithHour;
    private SimpleDateFormat sdfTime;

    public CPNativeEvent(int eventInstanceId, int pageId, String langId) {
        super(eventInstanceId, pageId, langId);
        // This uses the inherited context field right after super(), so that field must already be
        // set once the superclass constructor returns.
        eventInstance = EventInstanceDAO.getInstance(context).getEventInstanceById(eventInstanceId);
        sdf = new SimpleDateFormat("yyyy.MM.dd.");
        sdfWithHour = new SimpleDateFormat("yyyy.MM.dd. HH:mm");
        sdfTime = new SimpleDateFormat("HH:mm");

    }

    /**
     * Esemény attribútumokkal való feltöltése
     *
     * @param eventHTML Sablon html tartalom
     * @return Feltöltött html tartalom
     */
    @Override
    protected String buildEventHtml(String eventHTML) {
        // Stays empty unless the instance and its event are both found.
        String webContent = "";

        if (eventInstance != null) {
            // The instance stores the event id as a string, so it is parsed here; a non-numeric id
            // throws NumberFormatException. The event is fetched in the page language.
            Event event = EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), lang);
            // The selection is stored before the null check, so a missing event is also stored, as
            // null.
            ApplicationContext.setSelectedEvent(event);
            if (event == null)
                return webContent;
            EventParams eventParams = EventParamsDAO.getInstance(context).selectByEventId(event.getEventId());
            // Start and end are epoch milliseconds and are wrapped into Date objects for
            // formatting.
            Date startDate = new Date(eventInstance.getStart());
            Date endDate = new Date(eventInstance.getEnd());

            Calendar calendar = Calendar.getInstance();
            Calendar calendarEnd = Calendar.getInstance();
            calendar.setTime(startDate);
            calendarEnd.setTime(endDate);

            // Compares year, month and day in the default calendar. For example, 10:00 to 12:00 on
            // one day is sameDay, but 23:00 to 01:00 the next day is not.
            boolean sameDay = (calendar.get(Calendar.YEAR) == calendarEnd.get(Calendar.YEAR) &&
                    calendar.get(Calendar.MONTH) == calendarEnd.get(Calendar.MONTH) &&
                    calendar.get(Calendar.DATE) == calendarEnd.get(Calendar.DATE));

            String eventHTMLBody = "";
            // Indefinite takes precedence over the all-day and same-day cases and prints only the
            // start date followed by the localized indefinite label.
            if (eventParams.isIndefinite()) {
                eventHTMLBody = eventHTML.replace("<!-- PH_DATE_PH -->"
                        , sdf.format(startDate) + " - " + getContext().getString(R.string.event_indefinite));
            } else if (sameDay) {
                // For one day, an all-day event shows just the date. Otherwise it shows the start
                // with its hour and the end time only, like "yyyy.MM.dd. 10:00 - 12:00".
                if (eventParams.isAllDay())
                    eventHTMLBody = eventHTML.replace("<!-- PH_DATE_PH -->"
                            , sdf.format(startDate));
                else
                    eventHTMLBody = eventHTML.replace("<!-- PH_DATE_PH -->"
                            , sdfWithHour.format(startDate) + " - " + sdfTime.format(endDate));
            } else {
                // For events spanning several days, both ends get a full date, plus times unless
                // the event is all-day.
                String beginning;
                String end;
                if (eventParams.isAllDay()) {
                    beginning = sdf.format(startDate);
                    end = sdf.format(endDate);
                } else {
                    beginning = sdf.format(startDate) + " " + sdfTime.format(startDate);
                    end = sdf.format(endDate) + " " + sdfTime.format(endDate);
                }
                eventHTMLBody = eventHTML.replace("<!-- PH_DATE_PH -->"
                        , beginning + " - " + end);
            }

            // Title and location are inserted as they are, without HTML escaping.
            eventHTMLBody = eventHTMLBody.replace("<!-- PH_TITLE_PH -->", event.getTitle());
            eventHTMLBody = eventHTMLBody.replace("<!-- PH_LOCATION_PH -->", event.getLocation());

            List<EventCategory> eventCategories = EventCategoryDAO.getInstance(getContext()).selectCategoriesToEvent(event.getEventId());
            // Only the first category is shown; with no category the marker remains.
            if (eventCategories != null && !eventCategories.isEmpty()) {
                eventHTMLBody = eventHTMLBody.replace("<!-- PH_CATEGORY_PH -->", eventCategories.get(0).getName());
            }

            List<EventInstance> occurrances = EventInstanceDAO.getInstance(getContext()).selectByEventID(event.getEventId(), lang);
            // The recurrence list appears only when the event has at least two instances, and it
            // includes the one being shown.
            if (occurrances != null && occurrances.size() > 1) {
                String occurrance = "";
                for (int ii = 0; ii < occurrances.size(); ii++) {
                    EventInstance instance = occurrances.get(ii);
                    String dateFrom = sdf.format(new Date(instance.getStart()));
                    String dateFromTime = sdfTime.format(new Date(instance.getStart()));
                    String dateTo = sdf.format(new Date(instance.getEnd()));
                    String dateToTime = sdfTime.format(new Date(instance.getEnd()));
                    // The end date is omitted when it equals the start date. A same-day instance
                    // then reads "yyyy.MM.dd. 10:00 -  12:00", with two spaces, while a multi-day
                    // one repeats both dates.
                    occurrance = occurrance + dateFrom + " " + dateFromTime + " - " + (dateFrom.equals(dateTo) ? "" : dateTo) + " " + dateToTime;
                    occurrance = occurrance + "<br>";
                }

                // Each line ends with <br>, and the whole list is wrapped in one breakable content
                // div.
                eventHTMLBody = eventHTMLBody.replace("<!-- PH_LIST_RECURRANCES_PH -->", "<div class=\"breakable content\">" + occurrance + "</div>");
            }
            // Only CRLF pairs become <br>, so lone LF breaks stay as plain newlines. A leading
            // space is prepended to separate the text from the preceding template text.
            if (!eventParams.getLongDescription().isEmpty()) {
                String longDesc = " " + eventParams.getLongDescription().replaceAll("\r\n", "<br>");
                eventHTMLBody = eventHTMLBody.replace("<!-- PH_DESCRIPTION_PH -->", longDesc);
            }

            //Gombok
            List<?> eventImages = EventImageDAO.getInstance(getContext()).selectImagesOfEvent(event.getEventId());
            // With images, the gallery button calls linkNative('show_gallery'); without them, a
            // link with the disabled class is inserted instead.
            if (eventImages != null && !eventImages.isEmpty()) {
                eventHTMLBody = eventHTMLBody.replace("<!-- PH_BUTTONS_IMAGES_PH -->", "<a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div><div class=\"label\"></div></a>");
            } else {
                eventHTMLBody = eventHTMLBody.replace("<!-- PH_BUTTONS_IMAGES_PH -->", "<a  class=\"disabled \"href=\"\"><div class=\"icon\"></div><div class=\"label\"></div></a>");
            }

            // The directions button is always added and calls linkNavigation with an empty
            // argument.
            eventHTMLBody = eventHTMLBody.replace("<!-- PH_BUTTONS_DIRECTIONS_PH -->", "<div class=\"round directions button\"><a onClick=\"linkNavigation('')\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>");


            // The event location wins. Only when it is empty does the address fall back to "city,
            // address" from the params.
            if (Toolkit.isNullOrEmpty(event.getLocation()))
                eventHTMLBody = eventHTMLBody.replace("<!-- PH_CONTACT_ADDRESS_PH -->"
                        , eventParams.getCity() + ", " + eventParams.getAddress());
            else {
                eventHTMLBody = eventHTMLBody.replace("<!-- PH_CONTACT_ADDRESS_PH -->"
                        , event.getLocation());
            }
//            <!-- PH_CONTACT_PHONE_PH -->
            List<String> phones = eventParams.getPhones();
            // An empty phone list yields an empty string, which removes the marker. Otherwise a
            // "Telefon:" header item is followed by one tel: link per number.
            String phoneHtml = "";
            if (!phones.isEmpty()) {
                phoneHtml = phoneHtml + "<li> <div class=\"adat1\">Telefon:</div> </li>";
                for (String phone : phones) {
                    phoneHtml = phoneHtml + "<li class=\"item phonenumber\"><div class=\"icon\"></div>" +
                            "<div class=\"content\"><a href=\"tel:" + phone + "\">" + phone + "</a></div></li>";
                }
            }
            eventHTMLBody = eventHTMLBody.replace("<!-- PH_CONTACT_PHONE_PH -->", phoneHtml);

//            <!-- PH_CONTACT_EMAIL_PH -->
            List<String> emails = eventParams.getEmails();
            // Built the same way as the phones, but with mailto: links and a "slicer" content
            // class.
            String emailHtml = "";
            if (!emails.isEmpty()) {
                emailHtml = emailHtml + "<li> <div class=\"adat1\">Email:</div> </li>";
                for (String email : emails) {
                    emailHtml = emailHtml + "<li class=\"item email\"><div class=\"icon\"></div>" +
                            "<div class=\"content slicer\"><a href=\"mailto:" + email + "\">" + email + "</a></div></li>";
                }
            }
            eventHTMLBody = eventHTMLBody.replace("<!-- PH_CONTACT_EMAIL_PH -->", emailHtml);

//            <!-- PH_CONTACT_WEB_PH -->
            if (!Toolkit.isNullOrEmpty(eventParams.getHomepageUrl())) {
                // Unlike phone and email, the web marker is left in place when there is no
                // homepage URL.
                eventHTMLBody = eventHTMLBody.replace("<!-- PH_CONTACT_WEB_PH -->"
                        , "<li> <div class=\"adat1\">Web-oldal:</div> </li><li class=\"item web\"><div class=\"icon\"></div>" +
                                "<div class=\"content slicer\"><a href=\"" + eventParams.getHomepageUrl() + "\">" + eventParams.getHomepageUrl() + "</a></div></li>");
            }


//            <!-- PH_PARENT_PH -->
            if (eventParams.getParentId() == 0) {
                // A parent id of 0 means no parent, and the marker is cleared.
                eventHTMLBody = eventHTMLBody.replace("<!-- PH_PARENT_PH -->", "");
            } else {
                // The parent is looked up in the page language. If it is not found, the marker
                // stays.
                Event parent = EventDAO.getInstance(context).selectByPriKey(eventParams.getParentId(), lang);
                if (parent != null)
                    eventHTMLBody = eventHTMLBody.replace("<!-- PH_PARENT_PH -->", parent.getTitle());
            }
//            <!-- PH_CHILDREN_PH -->
            if (EventInstanceDAO.getInstance(getContext()).selectEventInstancesByParentId(event.getEventId()).isEmpty()) {
                // When other instances name this event as parent, the marker gets this event's own
                // title; otherwise it is cleared.
                eventHTMLBody = eventHTMLBody.replace("<!-- PH_CHILDREN_PH -->", "");
            } else {
                eventHTMLBody = eventHTMLBody.replace("<!-- PH_CHILDREN_PH -->", event.getTitle());
            }

//            <!-- PH_BLOCK_FACEBOOK_PH -->
            if (!Toolkit.isNullOrEmpty(eventParams.getFacebookUrl())) {
                // The Facebook, Facebook event and YouTube blocks are each added only when their
                // URL exists, and otherwise leave their marker.
                eventHTMLBody = eventHTMLBody.replace("<!-- PH_BLOCK_FACEBOOK_PH -->", "<li> <div class=\"adat1\">Facebook:</div> </li><li class=\"item web\"><div class=\"icon\"></div>" +
                        "<div class=\"content slicer\"><a href=\"" + eventParams.getFacebookUrl() + "\">" + eventParams.getFacebookUrl() + "</a></div></li>");
            }
//        <!-- PH_BLOCK_FACEBOOK-EVENT_PH -->
            if (!Toolkit.isNullOrEmpty(eventParams.getFacebookEventUrl())) {
                eventHTMLBody = eventHTMLBody.replace("<!-- PH_BLOCK_FACEBOOK-EVENT_PH -->", "<li> <div class=\"adat1\">Facebook esemény:</div> </li><li class=\"item web\"><div class=\"icon\"></div>" +
                        "<div class=\"content slicer\"><a href=\"" + eventParams.getFacebookEventUrl() + "\">" + eventParams.getFacebookEventUrl() + "</a></div></li>");
            }
//        <!-- PH_BLOCK_YOUTUBE_PH -->
            if (eventParams.getYoutubeUrls() != null && !eventParams.getYoutubeUrls().isEmpty()) {
                // Only the first YouTube URL is linked, even when several are stored.
                String youtubeUrl = eventParams.getYoutubeUrls().get(0);
                eventHTMLBody = eventHTMLBody.replace("<!-- PH_BLOCK_YOUTUBE_PH -->", "<li> <div class=\"adat1\">Youtube:</div> </li><li class=\"item web\"><div class=\"icon\"></div>" +
                        "<div class=\"content slicer\"><a href=\"" + youtubeUrl + "\">" + youtubeUrl + "</a></div></li>");
            }
            webContent = eventHTMLBody;
        }
        // The result is an empty string when the event instance or its event in the language was
        // not found.
        return webContent;

    }



}

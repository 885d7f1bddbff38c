/*
 * Matches free text against keyword lists from string-array resources to choose one help topic.
 * The constructor runs the match at once and hands the topic to the listener synchronously, so the
 * answer has been delivered by the time the constructor returns. findQuestionType can also be
 * called on its own. Each QUESTION_TYPE carries resource ids for its keywords, title and pages,
 * which the help pager reads through getTitle and getPages.
 */
package com.dorralix.Robot;

import android.content.Context;

import com.dorralix.worksclocks.R;

import java.util.Locale;

/**
 * Checks a problem report against the help topics before it is mailed. The listener gets the
 * topic whose words the message holds most often, or null when no topic matches.
 */
public class RobotHelper {

    /** Help topics: the words that point to a topic, its title and its help pages. */
    public enum QUESTION_TYPE {
        NFC(R.array.robot_keywords_nfc, R.string.robot_topic_nfc, R.array.robot_pages_nfc),
        BACKUP(R.array.robot_keywords_backup, R.string.robot_topic_backup, R.array.robot_pages_backup),
        AUTO_EMAIL(R.array.robot_keywords_auto_email, R.string.robot_topic_auto_email, R.array.robot_pages_auto_email),
        REMINDER(R.array.robot_keywords_reminder, R.string.robot_topic_reminder, R.array.robot_pages_reminder),
        WIDGET(R.array.robot_keywords_widget, R.string.robot_topic_widget, R.array.robot_pages_widget);

        /**
         * Resource ids, not text; they are resolved against the caller's Context when used.
         */
        final int keywords, title, pages;

        QUESTION_TYPE(int keywords, int title, int pages) {
            this.keywords = keywords;
            this.title = title;
            this.pages = pages;
        }

        public int getTitle() {
            return title;
        }

        public int getPages() {
            return pages;
        }
    }

    public interface OnRobotHelperListener {
        /** @param questionType the matched topic, or null when the message should be mailed */
        void getRobotAnswer(QUESTION_TYPE questionType);
    }

    public RobotHelper(Context context, String message, OnRobotHelperListener listener) {
        QUESTION_TYPE answer = findQuestionType(context, message);
        if (listener != null)
            listener.getRobotAnswer(answer);
    }

    /** The topic with the most keyword hits in the message; the first such topic on a tie. */
    public static QUESTION_TYPE findQuestionType(Context context, String message) {
        if (message == null) return null;
        // The message and each keyword are both lowered with the default locale, so matching
        // ignores case.
        String text = message.toLowerCase(Locale.getDefault());
        QUESTION_TYPE best = null;
        int bestHits = 0;
        for (QUESTION_TYPE type : QUESTION_TYPE.values()) {
            int hits = 0;
            for (String word : context.getResources().getStringArray(type.keywords)) {
                // contains matches substrings, so a keyword counts once however often it appears,
                // and it also counts inside longer words.
                if (text.contains(word.toLowerCase(Locale.getDefault()))) hits++;
            }
            // Needs at least one hit to beat the starting 0, so a message with no keyword leaves
            // best null. For example, NFC with 1 hit and BACKUP with 3 gives BACKUP.
            if (hits > bestHits) {
                bestHits = hits;
                best = type;
            }
        }
        return best;
    }
}

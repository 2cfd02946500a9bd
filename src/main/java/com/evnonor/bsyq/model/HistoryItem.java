/*
 * Declares no fields of its own; the static nested class holds the per-activity data and can be
 * built with new HistoryItem.ActivityItemsBean() without any HistoryItem instance.
 */
package com.evnonor.bsyq.model;

/**
 * One day of the browsing history. The screens keep the day's activities in a map keyed by the
 * date, so only the nested item class carries data.
 */
public class HistoryItem {

    /**
     * An activity viewed on that day.
     */
    public static class ActivityItemsBean {

        private int activityId;
        private String activityUrl;
        /**
         * activityStatus is stored as a raw int, and finished below is a separate boolean, so
         * nothing here keeps the two in step.
         */
        private int activityStatus;
        /**
         * restOfStock is an int with no bound, so zero or a negative value passes through
         * unchanged.
         */
        private int restOfStock;
        /**
         * shopPrice is a whole int here, unlike the double prices of the product beans, so a
         * fractional price cannot be held in it.
         */
        private int shopPrice;
        private String logoPicture;
        private String activityName;
        /**
         * endTime is kept as text and not parsed.
         */
        private String endTime;
        private boolean finished;

        public void setActivityId(int activityId) {
            this.activityId = activityId;
        }

        public String getActivityUrl() {
            return activityUrl;
        }

        public void setActivityUrl(String activityUrl) {
            this.activityUrl = activityUrl;
        }

        public void setActivityStatus(int activityStatus) {
            this.activityStatus = activityStatus;
        }

        public int getRestOfStock() {
            return restOfStock;
        }

        public void setRestOfStock(int restOfStock) {
            this.restOfStock = restOfStock;
        }

        public void setShopPrice(int shopPrice) {
            this.shopPrice = shopPrice;
        }

        public String getLogoPicture() {
            return logoPicture;
        }

        public void setLogoPicture(String logoPicture) {
            this.logoPicture = logoPicture;
        }

        public String getActivityName() {
            return activityName;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }
    }
}

/*
 * Maps one row of the ORMLite table "Calender" to a calendar event record in which every value
 * except the key is held as a String. Each annotated field becomes a column named after the field
 * unless columnName says otherwise. ORMLite reads and writes the fields directly, so the getters
 * and setters serve only other code. The id column has no accessor here, and ORMLite assigns it on
 * insert because it is generated. Renaming a field renames its column, so existing databases would
 * need a matching schema change.
 */
package tech.belnetro.backup.backupRestore.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Calender")
public class Calender {
	/**
	 * Primary key filled by the database on insert; a new object holds 0 until ORMLite creates its
	 * row.
	 */
	@DatabaseField(columnName = "id", generatedId = true, canBeNull = false)
	private int id;
	/**
	 * Plain text column with no foreign key or uniqueness declared, so any value, including
	 * duplicates and null, is stored as given.
	 */
	@DatabaseField
	private String cal_id;
	@DatabaseField
	private String organizer;
	@DatabaseField
	private String eventLocation;
	@DatabaseField
	private String title;
	@DatabaseField
	private String description;
	/**
	 * Start, end, duration, time zones and the all-day and guest flags are all text, so the table
	 * keeps whatever format the writer supplies, and any comparison or date math must parse them
	 * first.
	 */
	@DatabaseField
	private String dtstart;
	@DatabaseField
	private String event_TimeZone;
	@DatabaseField
	private String event_End_Timezone;
	@DatabaseField
	private String duration;
	@DatabaseField
	private String all_Day;
	@DatabaseField
	private String rRule;
	@DatabaseField
	private String rDate;
	@DatabaseField
	private String availability;
	@DatabaseField
	private String guests_Can_Modify;
	@DatabaseField
	private String guests_Can_Invite_Others;
	@DatabaseField
	private String guests_Can_See_Guests;
	@DatabaseField
	private String dtEnd;
	/**
	 * Kept as plain strings with no link to another table, so matching rows on evnt_id or
	 * original_id is left to the code that reads them.
	 */
	@DatabaseField
	private String evnt_id;
	@DatabaseField
	private String original_id;



	public String getCal_id() {
		return cal_id;
	}

	public void setCal_id(String cal_id) {
		this.cal_id = cal_id;
	}

	public String getOrganizer() {
		return organizer;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public String getEventLocation() {
		return eventLocation;
	}

	public void setEventLocation(String eventLocation) {
		this.eventLocation = eventLocation;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDtstart() {
		return dtstart;
	}

	public void setDtstart(String dtstart) {
		this.dtstart = dtstart;
	}

	public String getEvent_TimeZone() {
		return event_TimeZone;
	}

	public void setEvent_TimeZone(String event_TimeZone) {
		this.event_TimeZone = event_TimeZone;
	}

	public String getEvent_End_Timezone() {
		return event_End_Timezone;
	}

	public void setEvent_End_Timezone(String event_End_Timezone) {
		this.event_End_Timezone = event_End_Timezone;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getAll_Day() {
		return all_Day;
	}

	public void setAll_Day(String all_Day) {
		this.all_Day = all_Day;
	}

	public String getrRule() {
		return rRule;
	}

	public void setrRule(String rRule) {
		this.rRule = rRule;
	}

	public String getrDate() {
		return rDate;
	}

	public void setrDate(String rDate) {
		this.rDate = rDate;
	}

	public String getAvailability() {
		return availability;
	}

	public void setAvailability(String availability) {
		this.availability = availability;
	}

	public String getGuests_Can_Modify() {
		return guests_Can_Modify;
	}

	public void setGuests_Can_Modify(String guests_Can_Modify) {
		this.guests_Can_Modify = guests_Can_Modify;
	}

	public String getGuests_Can_Invite_Others() {
		return guests_Can_Invite_Others;
	}

	public void setGuests_Can_Invite_Others(String guests_Can_Invite_Others) {
		this.guests_Can_Invite_Others = guests_Can_Invite_Others;
	}

	public String getGuests_Can_See_Guests() {
		return guests_Can_See_Guests;
	}

	public void setGuests_Can_See_Guests(String guests_Can_See_Guests) {
		this.guests_Can_See_Guests = guests_Can_See_Guests;
	}

	public String getDtEnd() {
		return dtEnd;
	}

	public void setDtEnd(String dtEnd) {
		this.dtEnd = dtEnd;
	}

	public String getEvnt_id() {
		return evnt_id;
	}

	public void setEvnt_id(String evnt_id) {
		this.evnt_id = evnt_id;
	}

	public String getOriginal_id() {
		return original_id;
	}

	public void setOriginal_id(String original_id) {
		this.original_id = original_id;
	}
}

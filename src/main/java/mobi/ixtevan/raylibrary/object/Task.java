/*
 * Models a task that is either parsed from a server JSON record or built locally before it has an
 * id. Dates are nullable Long values and the deleted, done, canceled and archived states are 1/0
 * Integers. compareTo sorts by due date and then by submit date, newest first. equals and hashCode
 * both rest on id alone, so two tasks with the same id count as the same task.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class Task extends RayBaseObject implements Comparable{

	private String			title;
	private Integer			id;
	private Long			dueDate;
	private TaskUser		assignee;
	private String			description;
	private Long			submitDate;
	private Integer			isDeleted; // 1/0
	private Integer			isDone; // 1/0
	private Integer			domainID;
	private TaskUser		creator;
	private Integer			isCanceled;
	private Long			deletedAt;
	private Long			closedDate;
	private Long			canceledDate;
	private TaskUser 		closingUser;
	private TaskUser 		canceleUser;
	private Integer 	    isArchived; // 1/0
	
	/**
	 * Keys read with get* are required: if one is missing, a JSONException jumps to the catch, and
	 * every field assigned after it stays null. Optional keys are checked with has() and compared
	 * against the text "null", so a JSON null leaves the field null.
	 */
	public Task(JSONObject task){
		try {
			if(task.has("is_archived"))
				this.isArchived = task.getInt("is_archived");
			// Example: {"deleted_at": 1700} gives deletedAt 1700 and isDeleted 1, while an absent
			// key or JSON null gives isDeleted 0 and deletedAt null.
			if(!task.has("deleted_at") || task.get("deleted_at").toString().equals("null")){
				this.isDeleted = 0;
			}
			else{
				this.deletedAt = task.getLong("deleted_at");
				this.isDeleted = 1;
			}
			this.id = task.getInt("id");
			this.title = task.getString("title");
			this.submitDate = task.getLong("submit_date");
			this.isDone = task.getInt("is_done");
			this.domainID = task.getInt("domain_id");
			this.creator = new TaskUser(task.getJSONObject("created_by"));
			this.isCanceled = task.getInt("is_canceled");
			// The toString() check catches JSON null values, on which getJSONObject and getLong
			// would throw and abort the rest of the parsing.
			if(task.has("assignee"))
				if(!task.get("assignee").toString().equals("null"))
					this.assignee = new TaskUser(task.getJSONObject("assignee"));
			if(task.has("due_date"))
				if(!task.get("due_date").toString().equals("null"))
					this.dueDate = task.getLong("due_date");
			if(task.has("description"))
				if(!task.get("description").toString().equals("null"))
					this.description = task.getString("description");
			if(task.has("closed_date")){
				if(!task.get("closed_date").toString().equals("null"))
					this.closedDate = task.getLong("closed_date");
			}
			if(task.has("canceled_date"))
				if(!task.get("canceled_date").toString().equals("null"))
					this.canceledDate = task.getLong("canceled_date");
			if(task.has("closed_by"))
				if(!task.get("closed_by").toString().equals("null"))
					this.closingUser = new TaskUser(task.getJSONObject("closed_by"));
			if(task.has("canceled_by"))
				if(!task.get("canceled_by").toString().equals("null"))
					this.canceleUser = new TaskUser(task.getJSONObject("canceled_by"));


		} catch (JSONException e) {
			// Parsing stops at the first failure and the partly filled task is still returned to
			// the caller.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Only title and id are set here; every other field stays null.
	 */
	public  Task(String title, Integer id){
		this.title = title; this.id = id; 
	}
	
	/**
	 * createdBy holds the domain id as text, and Integer.parseInt throws NumberFormatException if
	 * it is not numeric. A new task starts not deleted, not done and not canceled, and its id
	 * stays null until setId is called.
	 */
	public  Task(String createdBy, String title, Long duedate, mobi.ixtevan.raylibrary.object.chat.User assignee, mobi.ixtevan.raylibrary.object.chat.User createBy, String description, Long submitDate){//createdby -domain id
		this.title = title;
		if(duedate!=null)
			this.dueDate = duedate;
		if(assignee!=null)
			this.assignee = new TaskUser(assignee);
		if(description!=null)
			this.description = description;
		this.submitDate = submitDate;
		this.isDeleted = 0;
		this.isDone = 0;
		this.domainID = Integer.parseInt(createdBy);
		this.creator = new TaskUser(createBy);
		this.isCanceled = 0;
	}

	
	public Long getDeletedAt() {
		return deletedAt;
	}

	public void setDeletedAt(Long deletedAt) {
		this.deletedAt = deletedAt;
	}

	public Integer getIsDeleted() {
		return isDeleted;
	}
	
	

	public void setIsDeleted(Integer isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public Long getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(Long submitDate) {
		this.submitDate = submitDate;
	}

	public Long getClosedDate() {
		return closedDate;
	}

	public void setClosedDate(Long closedDate) {
		this.closedDate = closedDate;
	}

	public Long getDueDate() {
		return dueDate;
	}

	public void setDueDate(Long dueDate) {
		this.dueDate = dueDate;
	}

	public Integer getIsDone() {
		return isDone;
	}

	public void setIsDone(Integer isDone) {
		this.isDone = isDone;
	}

	public Integer getDomainID() {
		return domainID;
	}

	public void setDomainID(Integer domainID) {
		this.domainID = domainID;
	}

	public Integer getIsCanceled() {
		return isCanceled;
	}

	public void setIsCanceled(Integer isCanceled) {
		this.isCanceled = isCanceled;
	}

	public Long getCanceledDate() {
		return canceledDate;
	}

	public void setCanceledDate(Long canceledDate) {
		this.canceledDate = canceledDate;
	}

	public TaskUser getCreator() {
		return creator;
	}

	public void setCreator(TaskUser creator) {
		this.creator = creator;
	}

	public TaskUser getClosingUser() {
		return closingUser;
	}

	public void setClosingUser(TaskUser closingUser) {
		this.closingUser = closingUser;
	}

	public TaskUser getCanceleUser() {
		return canceleUser;
	}

	public void setCanceleUser(TaskUser canceleUser) {
		this.canceleUser = canceleUser;
	}

	public TaskUser getAssignee() {
		return assignee;
	}

	public void setAssignee(TaskUser assignee) {
		this.assignee = assignee;
	}

	/**
	 * Tasks with a due date come before tasks without one, and earlier due dates come first. Equal
	 * due dates, or two tasks without one, fall back to submit date in reverse, so newer tasks
	 * come first. Example: submit dates 10 (this) and 20 (other) give 20.compareTo(10) = 1, so
	 * this task sorts after the other. A non-Task argument compares as 0.
	 */
	@Override
	public int compareTo(Object arg0) {
		if(!(arg0 instanceof Task))
			return 0;
		else{
			Task otherTask = (Task)arg0;
			if(this.dueDate!=null && otherTask.getDueDate()!=null){
				if(!this.dueDate.equals(otherTask.getDueDate()))
					return this.dueDate.compareTo(otherTask.getDueDate());
				else
					return otherTask.getSubmitDate().compareTo(this.submitDate);
			}
			else{
				if(this.dueDate!=null)
					return -1;
				if(otherTask.dueDate!=null)
					return 1;
				return otherTask.getSubmitDate().compareTo(this.submitDate);
			}
		}
	}

	/**
	 * id must be non-null before the task goes into a hash collection, since intValue() on a null
	 * id throws NullPointerException.
	 */
	@Override
	public int hashCode() {
		return this.id.intValue();
	}

	@Override
	public boolean equals(Object arg0) {
		if(!(arg0 instanceof Task))
			return false;
		else{
			Task other = (Task)arg0;
			return this.getId().equals(other.getId()); 
		}
	}

	public Integer getIsArchived() {
		return isArchived;
	}

	public void setIsArchived(Integer isArchived) {
		this.isArchived = isArchived;
	}
	
}

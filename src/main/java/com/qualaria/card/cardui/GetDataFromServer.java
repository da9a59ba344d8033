/*
 * Runs a background thread that keeps the local card database and the user-defined groups in step
 * with the server. Before its endless loop it refreshes the business and area tables once. After
 * that, each pass reads the login state from the "CardShareInfo" preferences and chooses one of
 * two paths: a full sync that downloads, merges, prunes and then uploads pending work, or a
 * lighter pass that only pushes pending local changes. Card and group rows carry a storeStatus: 0
 * marks a synced row, while 1, 2 and 3 send a row to the add, delete and modify uploads. When an
 * upload succeeds, the row's status returns to 0 or the row is deleted. Each request goes through
 * NetUtil with a RequestHttpsVo that names host and path string resources and a parser for the
 * reply, and the HTTP status comes back under the key "netstatus".
 */
package com.qualaria.card.cardui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qualaria.card.AppContance;
import com.qualaria.card.R;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parser.CardListParser;
import com.qualaria.card.parserinfo.AreaTableInfo;
import com.qualaria.card.parserinfo.BusinessTableInfo;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.parserinfo.ComParserInfo;
import com.qualaria.card.parserinfo.CommonParserInfo;
import com.qualaria.card.parserinfo.GroupInfo;
import com.qualaria.card.parserinfo.ReturnOneItemParserInfo;
import com.qualaria.card.parserinfo.UserLoginInfo;
import com.qualaria.card.util.NetUtil;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开机获取服务器新数据以及开机同步数据
 */
public class GetDataFromServer extends Thread implements Runnable{
	
	String TAG = "GetDataFromServer";
	/**
	 * Used for string resources, preferences, the DB_Card singleton, the network check and the
	 * main-thread Toast.
	 */
	Context mContext;
	List<CardDetailInfo> lstData = new ArrayList<CardDetailInfo>();	// 名片数据缓存
	/**
	 * Changed in place by getLoginInfo on every pass. Its access token becomes the Bearer header
	 * of every card and group request. The business and area requests send no header.
	 */
	UserLoginInfo loginInfo = null;			// 登录信息
	/**
	 * Holds the uid of the current login and scopes every loginUid filter in the SQL below. It is
	 * reread each pass with AppContance.NULL_UID as the default.
	 */
	int login_uid = 0;
	/**
	 * Holds the uid for which the last full sync ran. It starts at 0 and is reset to NULL_UID on
	 * logout. Whenever it differs from login_uid, run takes the full-sync branch.
	 */
	int old_login_uid = 0;
	SharedPreferences sharedPreferences;
	/**
	 * A single editor kept for the whole life of the thread. It clears the refresh flags after
	 * each full sync.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Stored as a wall-clock millisecond value from Calendar. Because it starts at 0, the hourly
	 * test is already true on the first pass.
	 */
	long synTime = 0;			// 每隔一个小时全量同步
	/**
	 * Set equal to synTime after a full sync, so the next upload-only pass waits more than 10000
	 * ms after it.
	 */
	long synUpdateTime = 0;		// 每隔10秒上传本地修改
	/**
	 * A copy of the FRESH_FLAGE preference, refreshed by getLoginInfo. It forces a full sync on
	 * the next pass even when the uid has not changed.
	 */
	boolean isNeedFreshNow = false;		// 用于添加名片等数据，动态读取服务器列表
	
	/**
	 * Stores the context and the shared login object, reads the uid with a default of 0, and opens
	 * the preferences once. No work happens until the thread is started.
	 */
	public GetDataFromServer(Context context, UserLoginInfo loginfo) {
		
		this.mContext = context;
		loginInfo = loginfo;
		// The first pass of run overwrites this value, because getLoginInfo rereads "uid" with
		// NULL_UID as the default.
		login_uid = mContext.getSharedPreferences("CardShareInfo", Context.MODE_PRIVATE).getInt("uid", 0);
		sharedPreferences = mContext.getSharedPreferences("CardShareInfo", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		Log.d(TAG, "SynchronizeDataFromServer");
	}
	
	
	/**
	 * Runs forever, pausing 10000 ms after each pass, also after a failed one; an interrupt cuts a
	 * pause short. Business and area tables are fetched once,
	 * before the loop. Each pass reloads the login state and then does one of three things. If the
	 * logged-in uid changed or FRESH_FLAGE is set, it runs a full two-way sync. If more than
	 * 3600000 ms (one hour) have passed since the last full sync, it runs one too. Otherwise it
	 * uploads local changes, once more than 10000 ms have passed since the last sync or upload.
	 */
	@Override
	public void run() {
		// These two run on this thread before the loop, so a slow network delays the first card
		// sync. An exception thrown here is outside the loop's try, and run exits.
		getBusinessInfoFromService();
		getAreaInfoFromService();
		
		while (true) {
			try {
				// Reloading at the top of each pass means a login, logout or FRESH_FLAGE set
				// elsewhere takes effect within one 10000 ms pause.
				getLoginInfo();
				if (login_uid != AppContance.NULL_UID) {
					// For example, after a logout old_login_uid is NULL_UID. Logging in as uid 42
					// makes the two values differ, so this branch performs a full sync at once.
					if (old_login_uid != login_uid || isNeedFreshNow) {
						Log.d(TAG, "SynchronizeDataFromServer");
						if (login_uid != AppContance.NULL_UID) {
							// With no network the sync is skipped, but the timestamps, the uid and
							// the flags below are still updated. The next full sync then waits an
							// hour unless FRESH_FLAGE is set again.
							if (NetUtil.hasNetwork(mContext)) {
								synCardData();
								synCustomDefinedGroupFromService();
							}
						}
						 synTime = Calendar.getInstance().getTimeInMillis();
						 synUpdateTime = synTime;
						 // Recording the uid sends the following passes to the hourly or upload
						 // branch until the login changes.
						 old_login_uid = login_uid;
						 Log.d(TAG, " thread -- old_login_uid = "+old_login_uid);
						 // Both flags are cleared together, and commit writes them synchronously
						 // on this thread before the pause.
						 editor.putBoolean(AppContance.FRESH_FLAGE, false);
						 editor.putBoolean(AppContance.IS_HOME_NEED_FRESH, false);
						 editor.commit();
					}
					else if (Calendar.getInstance().getTimeInMillis() - synTime > 3600000) {
						Log.d(TAG, "SynchronizeDataFromServer");
						if (NetUtil.hasNetwork(mContext)) {
							synCardData();
							synCustomDefinedGroupFromService();
						}
						synTime = Calendar.getInstance().getTimeInMillis();
						synUpdateTime = synTime;
						editor.putBoolean(AppContance.FRESH_FLAGE, false);
						editor.putBoolean(AppContance.IS_HOME_NEED_FRESH, false);
						editor.commit();
					} else if (Calendar.getInstance().getTimeInMillis() - synUpdateTime > 10000) {
						updateCardData();
						updateGroupInfo();
						synUpdateTime = Calendar.getInstance().getTimeInMillis();
					}
				} else {
					// Because of this reset, logging back in as the same uid still triggers a full
					// sync.
					old_login_uid = AppContance.NULL_UID;
				}
				Thread.sleep(10000);
			} catch (InterruptedException e) {
			} catch (Exception e) {
				// Any exception other than an interrupt ends the current pass, is logged, and gets
				// its own 10000 ms pause, so the loop carries on.
				Log.e(TAG, "sync pass failed", e);
				try {
					Thread.sleep(10000);
				} catch (InterruptedException ie) {
				}
				
			}
		}
	}
	
	
	/**
	 * 获取登录信息
	 */
	private void getLoginInfo()
	{
		// A missing "uid" falls back to NULL_UID, which run treats as logged out.
		login_uid = sharedPreferences.getInt("uid", AppContance.NULL_UID);
		// These setters change the object passed to the constructor, so any other holder of that
		// reference sees the reloaded token values.
		loginInfo.setAccess_token(sharedPreferences.getString("access_token", ""));
		loginInfo.setToken_type(sharedPreferences.getString("token_type", ""));
		loginInfo.setRefresh_token(sharedPreferences.getString("refresh_token", ""));
		loginInfo.setExpires_in(sharedPreferences.getInt("expires_in", 0));
		// Read fresh on every pass. run clears the stored flag only after a full sync.
		isNeedFreshNow = sharedPreferences.getBoolean(AppContance.FRESH_FLAGE, false);
		Log.d(TAG, "isNeedFreshNow = " + isNeedFreshNow);
		Log.d(TAG, "old_login_uid = " + old_login_uid);
		Log.d(TAG, "login_uid = " + login_uid);
	}
	
	/**
	 * 同步高级搜索名片数据
	 */
	private void synCardData()
	{
		// Covers the card list only. run follows it with the group sync in the same branch.
		getCardListFromService();
	}
	
	/**
	 * 获取自定义名片分组列表数据
	 */
	private void getCardListFromService()
	{
		// These are fixed query values. getCardidFromServer builds the same query, but with
		// total=1.
		int lid = 0, gid = 0;
		String corpname = "";
		int ordertype = 0, total = 0;
		
		// Across this class, requestMethod 0 goes with doGet, 1 with doPost, 2 with doPut and 3
		// with doDelete.
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_cardlist;
		ReqVo.context = mContext;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = new CardListParser();
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		
		HashMap<String, String> mapData = new HashMap<String, String>();
		// No "?" is added here, so any separator has to come from the path resource. The tail
		// always reads "lid=0&gid=0&corpname=&ordertype=0&total=0".
		String url = new String(mContext.getString(ReqVo.requestHost)
				.concat(mContext.getString(ReqVo.requestUrl))
				.concat("lid=" + lid)
				.concat("&gid=" + gid)
				.concat("&corpname=" + corpname)
				.concat("&ordertype=" + ordertype)
				.concat("&total=" + total));
		mapData.put("url", url);
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		Map<String, Object> mapReturn = NetUtil.doGet(ReqVo);
		
		List<CardDetailInfo> sourceDateList = null;
		// The cast unboxes the value, so a missing "netstatus" entry throws, and run's handler
		// ends the pass.
		int status = (Integer) mapReturn.get("netstatus");
		if (status != 200)
		{
			Log.e(TAG, "get card list form server error!");
		} else
		{
			// This is an unchecked cast. The "data" map's "Data" entry is used as the list of
			// server cards.
			sourceDateList = (List<CardDetailInfo>) ((Map) mapReturn.get("data")).get("Data");
			
			DB_Card db = DB_Card.getInstance(mContext);
			// The snapshot is taken before the merge below. delLocalCard and uploadCardToServer
			// therefore see the pre-merge rows and statuses, and they do not see the cards just
			// added from the server.
			List<CardDetailInfo> localData = db.queryCard("select * from Table_Cards where loginUid = ?", String.valueOf(login_uid));
			if (localData == null)
				localData = new ArrayList<CardDetailInfo>();
			// A count of -1 is treated as a damaged database file. In that case nothing is written
			// and only the Toast is shown.
			int num = db.queryDataCount("Table_Cards");
			if (num != -1)	// 数据库文件没有损坏
			{
				// Every server card is written with storeStatus 0. It is added if no local card
				// has the same cid and updated otherwise, unless the local copy still waits for
				// upload (storeStatus 2 or 3). The nested scan costs server count times local
				// count comparisons.
				for (int i = 0; i < sourceDateList.size(); i++){
					// isPending is true for any nonzero status, not only 2 and 3.
					boolean isExist = false, isPending = false;
					for (int j = 0; j < localData.size(); j++){
						if (sourceDateList.get(i).getCid() == localData.get(j).getCid()){
							isExist = true;
							// For example, if local cid 7 has status 3, the server copy is
							// skipped. The local edit survives and is uploaded by
							// uploadCardToServer further down.
							isPending = localData.get(j).getStoreStauts() != 0;
							break;
						}
					}

					if (!isExist) {
						sourceDateList.get(i).setStoreStauts(0);
						db.addCard(sourceDateList.get(i));
					}
					else if (!isPending) {
						sourceDateList.get(i).setStoreStauts(0);
						db.updateCard(sourceDateList.get(i));
					}
				}
				
				// 服务器上删除了，本地应该相同
				delLocalCard(sourceDateList, localData);
				
				// 操作离线期间可能存在的操作数据
				uploadCardToServer(localData);
			}
			else 	// 数据库文件损坏重新安装数据库文件
			{
				// Toast needs the main thread, so the message is posted to the main looper from
				// this background thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext,
								"本地数据库文件被损坏，请重新安装应用！",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	
	/**
	 * 删除本地多余数据
	 * @param server 服务器名片列表
	 * @param local 本地名片列表
	 */
	private void delLocalCard(List<CardDetailInfo> server, List<CardDetailInfo> local)
	{
		// Removes, by local _id, every local card whose cid is not in the server list, except
		// those added on the phone and not yet uploaded (storeStatus 1).
		for (int i = 0; i < local.size(); i++)
		{
			boolean isExist = false;
			for (int j = 0; j < server.size(); j++){
				if (local.get(i).getCid() == server.get(j).getCid()){
					isExist = true;
					break;
				}
			}
			// A card waiting for deletion (status 2) that the server no longer lists is removed
			// here too. uploadCardToServer still sees it in the snapshot and sends its delete.
			if (!isExist && local.get(i).getStoreStauts() != 1)
			{
				delCardToDatabase(local.get(i));
			}
		}
	}
	
	/**
	 * 删除名片
	 * @param info 要删除的名片
	 */
	private void delCardToDatabase(CardDetailInfo info){
		DB_Card db = DB_Card.getInstance(mContext);
		// Deletes by the local _id, not by cid. Cards that share a cid under different logins stay
		// distinct.
		db.deleteCard(info.get_id());
	}
	
	/**
	 * 同步自定义分组和分组组详细列表
	 */
	private void synCustomDefinedGroupFromService(){
		// groupInfo serves as the reply parser, and its list is read after the call as the
		// server's groups.
		GroupInfo groupInfo = new GroupInfo();
		GroupInfo localGroupInfo = new GroupInfo();
		
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_groupinfo;
		ReqVo.context = mContext;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = groupInfo;
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		
		HashMap<String, String> mapData = new HashMap<String, String>();
		String url = new String(mContext.getString(ReqVo.requestHost)
				.concat(mContext.getString(ReqVo.requestUrl))
				.concat("type=0"));
		mapData.put("url", url);
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		Map<String, Object> mapReturn = NetUtil.doGet(ReqVo);
		
		int status = (Integer) mapReturn.get("netstatus");
		if (status != 200)
		{
			Log.e(TAG, "get group list form server error!");
		} else
		{
			groupInfo.getListData().size();
			DB_Card db = DB_Card.getInstance(mContext);
			// The subquery keeps header rows of this login, and the outer query groups
			// them by groupname. Each name therefore yields one row, and num counts its header
			// rows. Two groups sharing a name collapse into one row.
			String subSql = "(select * from Table_GroupUserDefine where loginUid = " + login_uid + " and groupFlage=1)";
			String sql = "select groupid as gid,groupname as gname,count(*) as num, loginUid,storeStatus from " + subSql
					+ " group by groupname;";
			// This first read of local groups supplies the statuses that drive the rename guard
			// and the uploads below.
			localGroupInfo.setListData(db.queryCostomDefinedGroup(sql));
			
			// 需要新增到本地数据库列表
			List<GroupInfo> addDatabaseList = new ArrayList<GroupInfo>();
			List<GroupInfo> modDatabaseList = new ArrayList<GroupInfo>();		// 需要修改名称的列表
			// 对比结果添加到本地列表
			for (int i = 0; i < groupInfo.getListData().size(); i++)
			{
				// bFlage stays true when no local group has the server group's gid, and such a
				// group is queued for insertion.
				boolean bFlage = true;
				for (int j = 0; j < localGroupInfo.getListData().size(); j++)
				{
					if (((GroupInfo) groupInfo.getListData().get(i)).getGid()
							== localGroupInfo.getListData().get(j).getGid())
					{
						// 本地已存在该分组
						bFlage = false;
						// 分组名称修改了，需要修改本地数据库
						if (!((GroupInfo) groupInfo.getListData().get(i)).getGname()
								.equals(localGroupInfo.getListData().get(j).getGname())
								&& localGroupInfo.getListData().get(j).getStoreStatus() != 3){
							// A local name still waiting for upload (status 3) wins over the
							// server name. For example, a local rename of group 4 to "Team" stays
							// put and is sent by modGroupNameToServer below.
							modDatabaseList.add((GroupInfo) groupInfo.getListData().get(i));
						}
						
						break;
					}
				}
				if (bFlage)
				{
					addDatabaseList.add((GroupInfo) groupInfo.getListData().get(i));
				}
			}
			
			// 向本地数据库中添加数据
			if (addDatabaseList.size() != 0)
			{
				// Header rows are stored as CardDetailInfo with groupFlage 1. The member queries
				// in this class select groupFlage 0.
				List<CardDetailInfo> listTemp = new ArrayList<CardDetailInfo>();
				CardDetailInfo card;
				for (int i = 0; i < addDatabaseList.size(); i++)
				{
					card = new CardDetailInfo();
					card.setGroupname(addDatabaseList.get(i).getGname());
					card.setGroupid(addDatabaseList.get(i).getGid());
					card.setGroupFlage(1);
					card.setStoreStauts(0);
					listTemp.add(card);
				}
				db.addGroup(listTemp);
			}
			Log.d(TAG, "add group end");
			
			// 修改分组名称
			if (modDatabaseList.size() != 0)
			{
				for (int i = 0; i < modDatabaseList.size(); i++)
				{
					// The name is quoted through escapeSql, so "Bob's" is written as 'Bob''s'. The
					// update matches on groupid alone, without a loginUid filter.
					String sqlTemp = "update Table_GroupUserDefine set groupname='"
							+ escapeSql(modDatabaseList.get(i).getGname()) + "',"
							+ "storeStatus" + " = " + 0
							+ " where groupid = " + modDatabaseList.get(i).getGid() + ";";
					
					db.updateGroup(sqlTemp);
				}
			}
			Log.d(TAG, "mod group end");
			
			// 向服务器提交本地修改过的数据
			if (localGroupInfo.getListData().size() != 0)
			{
				GroupInfo info;
				for (int i = 0; i < localGroupInfo.getListData().size(); i++)
				{
					info = localGroupInfo.getListData().get(i);
					// A new local group is uploaded by name, because it has no server id yet.
					// uploadGroupToServer then writes the returned id into its header and member
					// rows.
					if (info.getStoreStatus() == 1)	// 新增数据
					{
						uploadGroupToServer(info.getGname());
					} else if (info.getStoreStatus() == 3)		// 修改名称数据
					{
						modGroupNameToServer(info.getGname(),info.getGid());
					} else if (info.getStoreStatus() == 2)		// 删除数据
					{
						delGroupToServer(info.getGid());
					}
				}
			}
			Log.d(TAG, "del group end");
			
			if (localGroupInfo.getListData().size() != 0)
			{
				localGroupInfo.getListData().clear();
			}
			// Rereading after the inserts, renames and uploads lets the detail sync use
			// server-assigned ids and skip groups that the deletes removed.
			localGroupInfo.setListData(db.queryCostomDefinedGroup(sql));
			Log.d(TAG, "localGroupInfo.toString = " + localGroupInfo.toString());
			// 同步详细分组信息
			for (int i = 0; i < localGroupInfo.getListData().size(); i++)
			{
				// This issues one member-list GET per local group, so N groups cost N requests.
				syncGroupCardList(db, localGroupInfo.getListData().get(i).getGid(),
						localGroupInfo.getListData().get(i).getGname());
			}
			
		}
		
	}
	
	/**
	 * 同步自定义分组里面的详细信息
	 * @param gid 分组id
	 * @param gname 分组名称
	 */
	private void syncGroupCardList(DB_Card db, int gid, String gname)
	{
		// Fetches this group's members from the server by gid.
		List<CardDetailInfo> serverData = getGroupCardListFromService(gid, gname);
		db.queryDataCount("Table_GroupUserDefine");
		CardDetailInfo info;
		
		// Local members are found by group name and login, with groupFlage 0 marking member rows.
		// The name is escaped as in the rename update.
		String sql = "select * from Table_GroupUserDefine where groupname = '" + escapeSql(gname)
				+ "' and groupFlage = 0 and loginUid = " + login_uid + ";";
		List<CardDetailInfo> localData = db.queryCustomDefinGroupInfo(sql);
		// 要添加到本地的会分组详细信息
		List<CardDetailInfo> addDatabaseList = new ArrayList<CardDetailInfo>();
		// 要添加到服务器上的会分组详细信息
		List<CardDetailInfo> addServiceList = new ArrayList<CardDetailInfo>();
		// Any server member whose cid matches no local member row is queued for insertion.
		for (int i = 0; i < serverData.size(); i++)
		{
			boolean bFlage = true;
			for (int j = 0; j < localData.size(); j++)
			{
				if (serverData.get(i).getCid() == localData.get(j).getCid())
				{
					bFlage = false;
					break;
				}
			}
			if (bFlage)
			{
				addDatabaseList.add(serverData.get(i));
			}
		}
		
		// Local members are sorted by status. Status 1 joins one batch upload, status 2 is removed
		// on the server right away, and status 0 is deleted locally once the server no longer
		// lists it. Status 3 rows are left alone.
		for (int i = 0; i < localData.size(); i++)
		{
			if (localData.get(i).getStoreStauts() == 1)
			{
				// 要添加到服务器的数据
				addServiceList.add(localData.get(i));
			} else if (localData.get(i).getStoreStauts() == 2)		// 需要删除的数据
			{
				delCardFromGroupToServer(localData.get(i).getCid(), gid);
			} else if (localData.get(i).getStoreStauts() == 0)
			{
				// 服务器已经删除了，本地应该同样删除此数据
				boolean flag1 = true;
				for (int j = 0; j < serverData.size(); j++)
				{
					if (serverData.get(j).getCid() == localData.get(i).getCid())
					{
						flag1 = false;
						break;
					}
				}
				if (flag1)
				{
					Log.d(TAG, "del localData.get(i)=" + localData.get(i).getCname());
					// The local delete matches on groupid and CardId, and it reuses the sql
					// variable after the query above.
					sql = "delete from Table_GroupUserDefine where groupid=" + gid + " and CardId = "
							+ localData.get(i).getCid() + ";";
					db.deleteCard(sql);
				}
			}
		}
		
		if (addDatabaseList.size() != 0)
		{
			for (int i = 0; i < addDatabaseList.size(); i++)
			{
				// For example, server member cid 5, missing locally, is stamped with this gid and
				// gname and status 0 before the batch insert.
				info = addDatabaseList.get(i);
				info.setGroupname(gname);
				info.setGroupid(gid);
				info.setStoreStauts(0);
				info.setStoreStauts(0);
			}
			
			db.addGroup(addDatabaseList);
		}
		
		// The pending cids go up in a single POST for the whole group instead of one request per
		// card.
		List<Integer> cid = new ArrayList<Integer>();
		if (addServiceList.size() != 0)
		{
			for (int i = 0; i < addServiceList.size(); i++)
			{
				cid.add(addServiceList.get(i).getCid());
			}
			uploadGroupCardToServer(gid, cid, gname);
		}
	}
	
	/**
	 * 获取自定义名片分组列表数据
	 */
	private List<CardDetailInfo> getGroupCardListFromService(int gid, String gname)
	{
		int lid = 0;
		String corpname = "";
		int ordertype = 0, total = 0;
		
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_cardlist;
		ReqVo.context = mContext;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = new CardListParser();
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		
		HashMap<String, String> mapData = new HashMap<String, String>();
		// Same query as the full card list, except that gid selects this group's members.
		String url = new String(mContext.getString(ReqVo.requestHost)
				.concat(mContext.getString(ReqVo.requestUrl))
				.concat("lid=" + lid)
				.concat("&gid=" + gid)
				.concat("&corpname=" + corpname)
				.concat("&ordertype=" + ordertype)
				.concat("&total=" + total));
		mapData.put("url", url);
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		Map<String, Object> mapReturn = NetUtil.doGet(ReqVo);
		
		List<CardDetailInfo> sourceDateList = (List<CardDetailInfo>) ((Map) mapReturn.get("data")).get("Data");
		return sourceDateList;
	}

	
	/**
	 * 从服务器获取行业信息
	 */
	private void getBusinessInfoFromService()
	{
		DB_Card db = DB_Card.getInstance(mContext);
		// An empty version means no local table yet and is sent as "0".
		String version = db.qureyBusinessVersion();
		
		if (version.equals(""))
			version = "0";
		Log.d(TAG, "BusinessVersion = " + version);
		BusinessTableInfo business = new BusinessTableInfo();
		int type = 10;
		
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_businessinfo;
		ReqVo.context = mContext;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = business;
		
		HashMap<String, String> mapData = new HashMap<String, String>();
		// For example, with version "3" the URL ends in the path resource followed by
		// "10?vernno=3".
		String url = new String(mContext.getString(ReqVo.requestHost)
				.concat(mContext.getString(ReqVo.requestUrl))
				.concat("" + type)
				.concat("?vernno=" + version));
		mapData.put("url", url);
		
		// No headers are set, so this request carries no Authorization.
		ReqVo.requestDataMap = mapData;
		Map<String, Object> mapReturn = NetUtil.doGet(ReqVo);
		int status = (Integer) mapReturn.get("netstatus");
		if (status == 200)
		{
			// A null list on a 200 reply is taken to mean the local table is current, and the
			// database is left untouched.
			if (business.getLstBusinessData() != null)
			{
				saveBusinessInfoToDatabase(business);
			} else
			{
				Log.d(TAG, "行业数据已是最新版本");
			}
		} else
		{
			Log.e(TAG, "后台同步获取行业数据失败！");
		}
	}
	
	/**
	 * 从服务器获取区域信息
	 */
	private void getAreaInfoFromService()
	{
		DB_Card db = DB_Card.getInstance(mContext);
		// The same version handling as for business: an empty value is sent as "0".
		String version = db.qureyAreaVersion();
		
		if (version.equals(""))
			version = "0";
		Log.d(TAG, "AreaVersion = " + version);
		AreaTableInfo areaInfo = new AreaTableInfo();
		
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_areainfo;
		ReqVo.context = mContext;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = areaInfo;
		
		HashMap<String, String> mapData = new HashMap<String, String>();
		// Here "?vernno=" follows the path resource directly, with no type segment.
		String url = new String(mContext.getString(ReqVo.requestHost)
				.concat(mContext.getString(ReqVo.requestUrl)
						.concat("?vernno=" + version)));
		mapData.put("url", url);
		
		ReqVo.requestDataMap = mapData;
		Map<String, Object> mapReturn = NetUtil.doGet(ReqVo);
		int status = (Integer) mapReturn.get("netstatus");
		// Unlike the business fetch, this also requires the parser's error_code to be 0 before
		// anything is saved.
		if (status == 200 && areaInfo.getError_code() == 0)
		{
			if (areaInfo.getAreaListData() != null)
			{
				saveAreaInfoToDatabase(areaInfo);
			} else
			{
				Log.d(TAG, "行业数据已是最新版本");
			}
		} else
		{
			Log.e(TAG, "后台同步获取区域数据失败！");
		}
	}

	
	/**
	 * 添加行业信息到本地数据库
	 * @param business 解析到的行业信息
	 */
	private void saveBusinessInfoToDatabase(BusinessTableInfo business)
	{
		DB_Card db = DB_Card.getInstance(mContext);
		// The result is only logged. On a failure the stored version stays as it was, so the next
		// start of the thread asks again.
		boolean flage = db.addBusinessInfo(business.getLstBusinessData());
		if (flage)
		{
			Log.d(TAG, "saveBusinessInfoToDatabase success");
		} else
		{
			Log.d(TAG, "saveBusinessInfoToDatabase fault");
		}
	}
	
	/**
	 * 添加区域信息到本地数据库
	 * @param area 解析到的区域信息
	 */
	private void saveAreaInfoToDatabase(AreaTableInfo area)
	{
		DB_Card db = DB_Card.getInstance(mContext);
		// As with business data, a failed insert is only logged.
		boolean flage = db.addAreaInfo(area.getAreaListData());
		if (flage)
		{
			Log.d(TAG, "saveAreaInfoToDatabase success");
		} else
		{
			Log.d(TAG, "saveAreaInfoToDatabase fault");
		}
	}
	
	/**
	 * 向服务器添加分组组列表
	 * @param groupname
	 */
	private void uploadGroupToServer(String groupname){
		// On success the parser's getCid value is used as the new group id.
		ReturnOneItemParserInfo parser = new ReturnOneItemParserInfo();
		
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_add_group;
		ReqVo.context = mContext;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = parser;
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		
		HashMap<String, String> mapData = new HashMap<String, String>();
		// The POST body carries only the group name.
		mapData.put("groupname", groupname);
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		
		Map<String, Object> mapReturn = NetUtil.doPost(ReqVo);
		int status = (Integer) mapReturn.get("netstatus");
		Log.d(TAG, "upload group :" + groupname + "  statusCode = " + status);
		if (status == 200 && parser.getError_code() == 0)
		{
			Log.d(TAG, " groupid = : " + parser.getCid());
			// The header row gets the new id and status 0. The member rows get only the id and
			// keep status 1, so the member upload later sends them under the right gid. Both
			// updates match by name, not by loginUid.
			String sql_group = "update Table_GroupUserDefine set groupid = " + parser.getCid() + ",storeStatus=0"
					+ " where groupname = '" + escapeSql(groupname) + "' and groupFlage = 1;";
			DB_Card db = DB_Card.getInstance(mContext);
			db.updateGroup(sql_group);
			
			String sql_card = "update Table_GroupUserDefine set groupid = " + parser.getCid()
					+ " where groupname = '" + escapeSql(groupname) + "' and groupFlage = 0;";
			db.updateGroup(sql_card);
		} else
		{
			// On failure the header keeps status 1, and the next upload or full-sync pass retries
			// it.
			Log.d(TAG, "error code = " + parser.getError_code());
		}
	}

	/**
	 * 向服务器添加分组组信息列表
	 * @param gid
	 * @param cid
	 * @param groupname
	 */
	private void uploadGroupCardToServer(int gid, List<Integer> cid, String groupname) {
		CommonParserInfo parser = new CommonParserInfo();
		
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_addcard_togroup;
		ReqVo.context = mContext;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = parser;
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("gid", String.valueOf(gid));
		// List.toString gives the form "[3, 8, 12]", and that string is the value sent as "cid".
		mapData.put("cid", cid.toString());
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		
		// The status comes back as an Integer and is unboxed in the test below. A missing value
		// throws there.
		Integer netstatus = (Integer)NetUtil.doPost(ReqVo).get("netstatus");
		Log.d(TAG, "upload group :" + gid + "  statusCode = " + netstatus);
		if (netstatus.intValue() == 200 && parser.getError_code() == 0) {
			// On success, every pending added member row of this login with this group name is
			// marked synced and given this gid.
			String sql = "update Table_GroupUserDefine set storeStatus=0,groupid = " + gid + " where groupname = '"
					+ escapeSql(groupname) + "' and groupFlage = 0 and storeStatus = 1 and loginUid = ?;";
			DB_Card db = DB_Card.getInstance(mContext);
			db.updateGroup(sql, login_uid);
			Log.d(TAG, "error code = " + parser.getError_code());
		} else {
			Log.d(TAG, "error code = " + parser.getError_code());
		}
	}
	
	/**
	 * 往服务器中添加修改删除名片
	 * @param localData 本地高级查询名片列表中的缓存数据
	 */
	private void uploadCardToServer(List<CardDetailInfo> localData){
		CardDetailInfo info;
		// The loop works on the pre-merge snapshot, so statuses changed by the merge are not seen
		// here.
		for (int i = 0; i < localData.size(); i++) {
			info = localData.get(i);
			if (info.getStoreStauts() == 1)	// 添加的名片
			{
				addCardToServer(info);
			}else if (info.getStoreStauts() == 3)	// 修改的名片
			{
				// When isreg is 1, only the memo name is sent, through the remark PUT. Any other
				// card sends its full field set.
				if (info.getIsreg() == 1)		// 注册用户只能交换名片，只需要备注名
					modCardMemoName(info.getMemoname(), info.getCid());
				else
					modCardToServer(info);
			}else if (localData.get(i).getStoreStauts() == 2) {
				delCardToServer(info.getCid());
			}
		}
	}
	
	/**
	 * 添加名片到服务器
	 */
	private void addCardToServer(CardDetailInfo cardInfo){
		CommonParserInfo info = new CommonParserInfo();
		
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_importcard;
		ReqVo.context = mContext;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = info;
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		
		HashMap<String, String> mapData = new HashMap<String, String>();
		// The card fields go into one map. The mobiles turn null into "", and the other fields
		// pass through unchanged.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cname", cardInfo.getCname());
		map.put("mobile1", cardInfo.getMobile1() == null ? "" : cardInfo.getMobile1());
		map.put("mobile2", cardInfo.getMobile2() == null ? "" : cardInfo.getMobile2());
		map.put("mobile3", cardInfo.getMobile3() == null ? "" : cardInfo.getMobile3());
		map.put("post", cardInfo.getPost());
		map.put("tel", cardInfo.getTel());
		map.put("fax", cardInfo.getFax());
		map.put("corpname", cardInfo.getCorpname());
		map.put("corpaddress", cardInfo.getCorpaddress());
		map.put("email", cardInfo.getEmail());
		map.put("inducode", String.valueOf(cardInfo.getInducode()));
		map.put("induname", cardInfo.getInduname());
		map.put("mainbusiness", cardInfo.getMainbusiness());
		map.put("distcode", String.valueOf(cardInfo.getDistcode()));
		map.put("cityname", cardInfo.getCityname());
		// picid 0, an empty picpath and source 1 are sent for every card, whatever the local
		// values are.
		map.put("picid", String.valueOf(0));
		map.put("picpath", "");
		map.put("source", String.valueOf(1));
		map.put("qq", cardInfo.getQq());

		Gson gson1 = new Gson();
		// The body's "data" value is a one-element JSON array such as [{"cname":...}].
		mapData.put("data", "[" + gson1.toJson(map).toString() + "]");

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		
		// 文本信息
		ReqVo.postStringText = null;
		
		Map<String, Object> mapReturn = NetUtil.doPost(ReqVo);
		int status = (Integer) mapReturn.get("netstatus");
		if (status == 200)
		{
			if (info != null)
			{
				if (info.getError_code() == 0)
				{
					Log.d(TAG, "AddOneCardParserInfo = " + info.toString());
					// 添加名片成功之后，从服务器获取最新的一条名片信息更新本地数据
					CardDetailInfo card = getCardidFromServer();
					if (card != null)
					{
						card.setStoreStauts(0);
						DB_Card db = DB_Card.getInstance(mContext);
						// If card is null, nothing here changes the local row, and it keeps status
						// 1.
						db.updateCard(card, 2, cardInfo.get_id());
					}
				} else
				{
					Log.e(TAG, "addCardToServer errorcode = " + info.getError_code());
				}
			} else
			{
				Log.e(getClass().toString(), "getDataFromServer request error");
			}
		}
	}
	
	/**
	 * 商城名片的cid
	 * @return
	 */
	private CardDetailInfo getCardidFromServer(){
		// Returns null when the status is not 200 or the list is missing or empty.
		CardDetailInfo info = null;
		
		int lid = 0, gid = 0;
		String corpname = "";
		// total=1 is the only difference from the full card-list query.
		int ordertype = 0, total = 1;
		
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_cardlist;
		ReqVo.context = mContext;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = new CardListParser();
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		
		HashMap<String, String> mapData = new HashMap<String, String>();
		String url = new String(mContext.getString(ReqVo.requestHost)
				.concat(mContext.getString(ReqVo.requestUrl))
				.concat("lid=" + lid)
				.concat("&gid=" + gid)
				.concat("&corpname=" + corpname)
				.concat("&ordertype=" + ordertype)
				.concat("&total=" + total));
		mapData.put("url", url);
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		Map<String, Object> mapReturn = NetUtil.doGet(ReqVo);
		
		List<CardDetailInfo> sourceDateList = null;
		int status = (Integer) mapReturn.get("netstatus");
		int count = 0;
		if (status != 200)
		{
			Log.e("", "get card list form server error!");
		} else
		{
			sourceDateList = (List<CardDetailInfo>) ((Map) mapReturn.get("data")).get("Data");
			if (sourceDateList != null && !sourceDateList.isEmpty())
			{
				count = sourceDateList.size();
				Log.d(TAG, "count = " + count + "\nsourceDateList = " + sourceDateList.toString());
				// Only the first element is returned, even when the reply holds more.
				info = sourceDateList.get(0);
			}
		}
		return info;	
	}
	
	/**
	 * 修改名片备注
	 * @param strMemoName
	 * @param cid
	 */
	private void modCardMemoName(String strMemoName, int cid){
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.context = mContext;
		// requestUrl is not set. The address is taken from url_PUT.
		ReqVo.requestMethod = 2;
		ReqVo.jsonParser = new ComParserInfo();
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("remark", strMemoName);
		
		// For example, cid 42 gives the host string followed by "/card/42/remark".
		ReqVo.url_PUT = mContext.getString(ReqVo.requestHost) + "/card/" + cid + "/remark"; 
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		Map<String, Object> mapReturn = NetUtil.doPut(ReqVo);
		int status = (Integer) mapReturn.get("netstatus");
		// Only 204 counts as success. Any other status leaves storeStatus at 3, so the remark is
		// retried on a later pass.
		if (status != 204)
		{
			Log.e(TAG, "mod memont name error not 204");
		} else
		{
			// The status reset matches on CardId only, without the loginUid filter.
			String sql = "update Table_Cards set storeStatus = 0 where CardId = " + cid;
			DB_Card db = DB_Card.getInstance(mContext);
			db.updateCard(sql);
		}
	}
	
	/**
	 * 修改服务器名片数据
	 * @param cardInfo 名片信息
	 */
	private void modCardToServer(CardDetailInfo cardInfo){
		CommonParserInfo info = new CommonParserInfo();
		
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_importcard;
		ReqVo.context = mContext;
		ReqVo.requestMethod = 2;
		ReqVo.jsonParser = info;
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		
		HashMap<String, String> map = new HashMap<String, String>();
		// cid is sent in the body and also in the PUT path below.
		map.put("cid", ""+cardInfo.getCid());
		map.put("cname", cardInfo.getCname());
		map.put("mobile1", cardInfo.getMobile1() == null ? "" : cardInfo.getMobile1());
		map.put("mobile2", cardInfo.getMobile2() == null ? "" : cardInfo.getMobile2());
		map.put("mobile3", cardInfo.getMobile3() == null ? "" : cardInfo.getMobile3());
		map.put("post", cardInfo.getPost());
		map.put("tel", cardInfo.getTel());
		map.put("fax", cardInfo.getFax());
		map.put("corpname", cardInfo.getCorpname());
		map.put("corpaddress", cardInfo.getCorpaddress());
		map.put("email", cardInfo.getEmail());
		map.put("inducode", String.valueOf(cardInfo.getInducode()));
		map.put("induname", cardInfo.getInduname());
		map.put("mainbusiness", cardInfo.getMainbusiness());
		map.put("distcode", String.valueOf(cardInfo.getDistcode()));
		map.put("cityname", cardInfo.getCityname());
		map.put("picid", String.valueOf(0));
		map.put("picpath", "");
		map.put("source", String.valueOf(1));
		map.put("qq", cardInfo.getQq());

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = map;
		
		// The address comes from url_PUT. The requestUrl resource set above does not form the URL
		// here.
		ReqVo.url_PUT = mContext.getString(ReqVo.requestHost) + "/card/" + cardInfo.getCid();
		
		Map<String, Object> mapReturn = NetUtil.doPut(ReqVo);
		int status = (Integer) mapReturn.get("netstatus");
		// As with the remark update, only 204 clears the pending status.
		if (status != 204)
		{
			Log.e(TAG, "mod memont name error not 204");
		} else
		{
			String sql = "update Table_Cards set storeStatus = 0 where CardId = " + cardInfo.getCid();
			DB_Card db = DB_Card.getInstance(mContext);
			db.updateCard(sql);
		}
	}
	
	/**
	 * 删除服务器名片数据
	 * @param cardId
	 */
	private void delCardToServer(int cardId){
		CommonParserInfo info = new CommonParserInfo();
		
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_delete_card;
		ReqVo.context = mContext;
		ReqVo.requestMethod = 3;
		ReqVo.jsonParser = info;
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		HashMap<String, String> mapData = new HashMap<String, String>();
		String url = new String(mContext.getString(ReqVo.requestHost)
				.concat(mContext.getString(ReqVo.requestUrl))
				.concat("" + cardId));
		mapData.put("url", url);
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		Map<String, Object> mapReturn = NetUtil.doDelete(ReqVo);
		
		int status = (Integer) mapReturn.get("netstatus");
		// The local row is deleted on 204, and also on any status when the parser reports
		// error_code 21. For example, a non-204 reply carrying code 21 still removes the row.
		if (status != 204 && info.getError_code() != 21)
		{
			Log.e(TAG, "mod memont name error not 204");
		} else
		{
			String sql = "delete from Table_Cards where CardId=" + cardId + ";";
			DB_Card db = DB_Card.getInstance(mContext);
			db.deleteCard(sql);
		}
	}
	
	
	/**
	 * 修改服务器名称
	 * @param gname 名称
	 * @param gid id
	 */
	private void modGroupNameToServer(String gname, int gid){
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.context = mContext;
		ReqVo.requestMethod = 2;
		ReqVo.jsonParser = new ComParserInfo();
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("groupname", gname);
		
		// For example, gid 7 gives the host string followed by "/group/7". The body carries the
		// new name.
		ReqVo.url_PUT = mContext.getString(ReqVo.requestHost) + "/group/" + gid;
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		Map<String, Object> mapReturn = NetUtil.doPut(ReqVo);
		int status = (Integer) mapReturn.get("netstatus");
		if (status != 204)
		{
			Log.e(TAG, "mod memont name error not 204");
		} else
		{
			String sql = "update Table_GroupUserDefine set storeStatus = 0 where groupid = " + gid;
			DB_Card db = DB_Card.getInstance(mContext);
			// Pending member adds and removals go up before the statement clears every row's status.
			uploadGroupDetailInfo(db, gid, gname);
			db.updateCard(sql);
		}
	}
	
	/**
	 * 删除服务器上的分组
	 * @param gid 分组id
	 */
	private void delGroupToServer(int gid){
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_add_group;
		ReqVo.context = mContext;
		ReqVo.requestMethod = 3;
		ReqVo.jsonParser = new CommonParserInfo();
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		
		HashMap<String, String> mapData = new HashMap<String, String>();
		// The group id is appended after a "/" to the path resource.
		String url = new String(mContext.getString(ReqVo.requestHost)
				.concat(mContext.getString(ReqVo.requestUrl))
				.concat("/" + gid));
		mapData.put("url", url);
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		Map<String, Object> mapReturn = NetUtil.doDelete(ReqVo);
		
		int status = (Integer) mapReturn.get("netstatus");
		if (status != 204)
		{
			Log.e(TAG, "mod memont name error not 204");
		} else
		{
			// Deleting by groupid removes the header row and every member row of the group.
			String sql = "delete from Table_GroupUserDefine where groupid=" + gid + ";";
			DB_Card db = DB_Card.getInstance(mContext);
			db.deleteCard(sql);
		}
	}
	
	/**
	 * 删除组中名片
	 * @param cid 名片cid
	 * @param gid 组id
	 */
	private void delCardFromGroupToServer(int cid, int gid){
		CommonParserInfo info = new CommonParserInfo();
		
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_del_card_group;
		ReqVo.context = mContext;
		ReqVo.requestMethod = 3;
		ReqVo.jsonParser = info;
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		HashMap<String, String> mapData = new HashMap<String, String>();
		// The URL ends in "/gid/cid". For example, gid 7 and cid 42 give ".../7/42".
		String url = new String(mContext.getString(ReqVo.requestHost)
				.concat(mContext.getString(ReqVo.requestUrl))
				.concat("/" + gid)
				.concat("/" + cid));
		mapData.put("url", url);
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		Map<String, Object> mapReturn = NetUtil.doDelete(ReqVo);
		
		int status = (Integer) mapReturn.get("netstatus");
		// As with card deletion, error_code 23 counts as success alongside 204.
		if (status != 204 && info.getError_code() != 23)
		{
			Log.e(TAG, "del card form group error not 204 or 23");
		} else
		{
			String sql = "delete from Table_GroupUserDefine where groupid=" + gid + " and CardId = " + cid + ";";
			DB_Card db = DB_Card.getInstance(mContext);
			db.deleteCard(sql);
		}
	}
	
	
	/**
	 * 更新本地人脉圈数据库中的名片信息
	 */
	private void updateCardData()
	{
		DB_Card db = DB_Card.getInstance(mContext);
		// 修改的cid的本地id可能重复，需要通过login_uid加以区分
		String sql = "select * from Table_Cards where loginUid = " + login_uid;
		List<CardDetailInfo> localData = db.queryCard(sql);
		if (localData == null)
			localData = new ArrayList<CardDetailInfo>();
		// Uses the same dispatch as uploadCardToServer, but over a fresh query with no download
		// first.
		for (int i = 0; i < localData.size(); i++)
		{
			CardDetailInfo info = localData.get(i);
			if (info.getStoreStauts() == 1)	// 添加的名片
			{
				addCardToServer(info);
			}else if (info.getStoreStauts() == 3)	// 修改的名片
			{
				if (info.getIsreg() == 1)		// 注册用户只能交换名片，只需要备注名
					modCardMemoName(info.getMemoname(), info.getCid());
				else
					modCardToServer(info);
			}else if (localData.get(i).getStoreStauts() == 2) {
				delCardToServer(info.getCid());
			}
		}
	}
	
	
	/**
	 * 更新自定义分组信息
	 */
	private void updateGroupInfo()
	{
		DB_Card db = DB_Card.getInstance(mContext);
		GroupInfo localGroupInfo = new GroupInfo();
		// The same grouped header query as the full sync. Each group name yields one row.
		String subSql = "(select * from Table_GroupUserDefine where loginUid = " + login_uid + " and groupFlage=1)";
		String sql = "select groupid as gid,groupname as gname,count(*) as num, loginUid,storeStatus from " + subSql
				+ " group by groupname;";
		localGroupInfo.setListData(db.queryCostomDefinedGroup(sql));
		
		// 向服务器提交本地修改过的数据
		if (localGroupInfo.getListData().size() != 0)
		{
			GroupInfo info;
			for (int i = 0; i < localGroupInfo.getListData().size(); i++)
			{
				info = localGroupInfo.getListData().get(i);
				// Same status dispatch as the full sync: 1 creates the group, 3 renames it and 2
				// deletes it on the server.
				if (info.getStoreStatus() == 1)	// 新增数据
				{
					uploadGroupToServer(info.getGname());
				} else if (info.getStoreStatus() == 3)		// 修改名称数据
				{
					modGroupNameToServer(info.getGname(),info.getGid());
				} else if (info.getStoreStatus() == 2)		// 删除数据
				{
					delGroupToServer(info.getGid());
				}
			}
		}
		
		localGroupInfo.getListData().clear();
		// Rereading picks up the ids that uploadGroupToServer assigned and drops groups that were
		// just deleted.
		localGroupInfo.setListData(db.queryCostomDefinedGroup(sql));
		
		// 同步详细分组信息
		for (int i = 0; i < localGroupInfo.getListData().size(); i++)
		{
			// Only pending member changes are pushed here. Server membership is not downloaded on
			// this path.
			uploadGroupDetailInfo(db, localGroupInfo.getListData().get(i).getGid(),
					localGroupInfo.getListData().get(i).getGname());
		}
	}
	
	/**
	 * 向服务器上更新本地自定义分组详情信息
	 * @param db 数据库
	 * @param gid 分组id
	 * @param gname 分组名称
	 */
	private void uploadGroupDetailInfo(DB_Card db, int gid, String gname)
	{
		db.queryDataCount("Table_GroupUserDefine");
		
		// Members are matched by escaped group name and login, as in syncGroupCardList.
		String sql = "select * from Table_GroupUserDefine where groupname = '" + escapeSql(gname)
				+ "' and groupFlage = 0 and loginUid = " + login_uid + ";";
		List<CardDetailInfo> localData = db.queryCustomDefinGroupInfo(sql);
		// 要添加到服务器上的会分组详细信息
		List<CardDetailInfo> addServiceList = new ArrayList<CardDetailInfo>();
		
		// Status 1 members are batched into one POST, each status 2 member is removed with its own
		// DELETE, and status 0 and 3 members are skipped.
		for (int i = 0; i < localData.size(); i++)
		{
			if (localData.get(i).getStoreStauts() == 1)
			{
				// 要添加到服务器的数据
				addServiceList.add(localData.get(i));
			} else if (localData.get(i).getStoreStauts() == 2)		// 需要删除的数据
			{
				delCardFromGroupToServer(localData.get(i).getCid(), gid);
			}
		}
		
		List<Integer> cid = new ArrayList<Integer>();
		if (addServiceList.size() != 0)
		{
			for (int i = 0; i < addServiceList.size(); i++)
			{
				cid.add(addServiceList.get(i).getCid());
			}
			uploadGroupCardToServer(gid, cid, gname);
		}
	}
	
	/**
	 * 转义SQL字符串字面量中的单引号
	 * @param value 原始字符串
	 * @return 转义后的字符串，null 原样返回
	 */
	private static String escapeSql(String value)
	{
		// Doubling each single quote makes the value usable inside a quoted SQLite literal, so
		// "Tom's" becomes "Tom''s". A null value comes back as null, and string concatenation then
		// writes it as the text "null".
		return value == null ? null : value.replace("'", "''");
	}
	
}

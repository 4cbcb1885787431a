/*
 * Holds the program's user-visible text as a table of strings indexed by the integer ids declared
 * as fields. loadLang fills that table from the first source it finds: the bundled lang.txt
 * resource, then a copy kept in the record store named Lang; if neither exists, it queues a
 * request packet naming lang.txt. saveLang parses received bytes into the table and writes them to
 * that record store for later runs. parseLines turns decoded text into table entries, and
 * getString looks an id up, falling back to built-in Russian text for some ids when the table is
 * too short.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import ru.belrivex.mobile.Belrivex;

/**
 * Выносит строковые литералы в отдельный файл для динамической замены
 */

public final class Lang {
	
	/**
	 * The parsed table that every method here shares: loadLang and saveLang clear it and refill it
	 * in file order, and getString reads it by position. It stays empty until a parse succeeds,
	 * and while it is empty every lookup goes through the fallback chain in getString. If parsing
	 * throws part way, the entries added before the failure remain.
	 */
	private static final Vector strings=new Vector();	
	
	public static int pages=0;
	
	/**
	 * Each int field from here on is a position in strings: getString(Lang.stringId1) returns
	 * entry 1, which is the second entry parsed, because positions start at 0. The ids are not
	 * contiguous (no field holds 5, 6 or 7), yet every entry in the file still takes a position,
	 * so the file must keep its order exactly.
	 */
	public static int stringId1=1;
	
	public static int stringId2=2;
	
	public static int stringId3=3;
	
	public static int stringId4=4;
	
	// метка кнопки Ок
	public static int okLabel=8;
	
	public static int stringId9=9;
	
	public static int stringId10=10;
	
	public static int stringId11=11;
	
	public static int stringId12=12;
	
	// метка поля Id
	public static int idLabel=14;
	
	public static int stringId15=15;  
	
	// метка поля пароля
	public static int passwordLabel=16;

	public static int stringId17=17;
	
	public static int stringId18=18;
	
	// метка кнопки подключения
	public static int connectLabel=20; 
	
	// метка кнопки регистрации
	public static int registerLabel=21; 
	
	// метка забыли данные
	public static int forgotDataLabel=22;	
	
	public static int stringId23=23; 
	
	public static int stringId24=24;
	
	public static int stringId25=25;
	
	public static int stringId26=26;
	
	public static int stringId27=27;
	
	public static int stringId30=30;
	
	public static int stringId33=33;
	
	public static int stringId34=34;
	
	public static int stringId35=35;
	
	public static int stringId36=36;
	
	public static int stringId38=38;
	
	public static int stringId39=39;
	
	public static int stringId40=40;
	
	public static int stringId41=41;
	
	public static int stringId42=42;
	
	public static int stringId43=43;
	
	public static int stringId44=44;
	
	public static int stringId45=45;
	
	// метка помощи при невозможности поключиться к системе
	public static int cannotLoginMsg=47;
	
	public static int stringId48=48;
	
	public static int stringId49=49;
	
	public static int stringId51=51;
	
	// метка кнопки "Выход"
	public static int exitLabel=52;
	
	public static int stringId53=53;
	
	public static int stringId54=54;
	
	public static int stringId55=55;
	
	// подсказка при неработающем GPRS
	public static int gprsHelpMsg=56;
	
	public static int stringId57=57;

	public static int stringId58=58;
	
	public static int stringId60=60;
	
	public static int stringId61=61;
	
	public static int stringId64=64;
	
	public static int stringId67=67;
	
	public static int stringId68=68;
	
	public static int stringId69=69;
	
	public static int stringId70=70;
	
	public static int stringId71=71;
	
	public static int stringId72=72;
	
	public static int stringId73=73;
	
	public static int stringId76=76;
	
	public static int stringId77=77;
	
	public static int stringId78=78;
	
	// метка кнопки Назад
	public static int backLabel=79;
	
	public static int stringId80=80;
	
	public static int stringId81=81;
	
	public static int stringId82=82;
	
	public static int stringId83=83;
	
	public static int stringId84=84;
	
	public static int stringId85=85;
	
	public static int stringId86=86;
	
	public static int stringId87=87;
	
	public static int stringId88=88;
	
	public static int stringId89=89;
	
	public static int stringId90=90;
	
	public static int stringId91=91;
	
	public static int stringId92=92;
	
	public static int stringId93=93;
	
	public static int stringId97=97;
	
	public static int stringId98=98;
	
	public static int stringId99=99;
	
	public static int stringId100=100;
	
	public static int stringId101=101;
	
	public static int stringId103=103;
	
	public static int stringId104=104;
	
	public static int stringId105=105;
	
	public static int stringId106=106;
	
	public static int stringId107=107;
	
	public static int stringId108=108;
	
	public static int stringId109=109;
	
	public static int stringId110=110;
	
	public static int stringId111=111;
	
	public static int stringId112=112;
	
	public static int stringId113=113;
	
	public static int stringId114=114;
	
	public static int stringId115=115;
	
	public static int stringId116=116;
	
	public static int stringId117=117;
	
	public static int stringId118=118;
	
	public static int stringId119=119;
	
	public static int stringId120=120;
	
	public static int stringId121=121;
	
	public static int stringId122=122;
	
	public static int stringId123=123;
	
	public static int stringId124=124;
	
	public static int stringId125=125;
	
	public static int stringId126=126;
	
	public static int stringId127=127;
	
	public static int stringId128=128;
	
	public static int stringId129=129;
	
	public static int stringId130=130;
	
	public static int stringId131=131;
	
	public static int stringId132=132;
	
	public static int stringId133=133;
	
	public static int stringId134=134;
	
	public static int stringId135=135;
	
	public static int stringId136=136;
	
	public static int stringId137=137;
	
	public static int stringId138=138;
	
	public static int stringId139=139;
	
	public static int stringId140=140;
	
	public static int stringId141=141;
	
	public static int stringId142=142;
	
	public static int stringId143=143;
	
	public static int stringId144=144;
	
	public static int stringId145=145;
	
	public static int stringId146=146;
	
	// "Загрузка ресурсов..."
	public static int loadingResourcesMsg=147;
	
	// "Обработка ресурсов..."
	public static int processingResourcesMsg=148;
	
	// "Сохранение ресурсов..."
	public static int savingResourcesMsg=149;
	
	public static int stringId150=150;
	
	public static int stringId151=151;
	
	public static int stringId152=152;
	
	public static int stringId153=153;
	
	public static int stringId154=154;
	
	public static int stringId156=156;
	
	public static int stringId160=160;
	
	public static int stringId161=161;
	
	public static int stringId162=162;
	
	public static int stringId163=163;
	
	public static int stringId164=164;
	
	public static int stringId165=165;
	
	public static int stringId166=166;
	
	public static int stringId168=168;
	
	public static int stringId169=169;
	
	// "Что такое гостевой вход?"
	public static int guestQuestion=170;
	
	// пояснение к гостевому входу
	public static int guestInfo=171;

	// "Гостевой вход"
	public static int guestLogin=172;
	
	public static int stringId173=173;
	
	public static int stringId174=174;
	
	public static int stringId175=175;
	
	public static int stringId176=176;
	
	public static int stringId177=177;
	
	public static int stringId178=178;
	
	public static int stringId179=179;
	
	public static int stringId180=180;
	
	public static int stringId181=181;
	
	public static int stringId182=182;
	
	public static int stringId183=183;
	
	// "Вы не разрешили для приложению доступ к сети. Для работы ему необходимо соединение с сервером."
	public static int noNetworkPermissionMsg=184;
	
	public static int stringId185=185;
	
	public static int stringId186=186;
	
	public static int stringId187=187;
	
	public static int stringId188=188;
	
	public static int stringId189=189;
	
	public static int stringId190 =190;
	
	/**
	 * From 191 on the ids have descriptive names but are looked up the same way; in this range
	 * only extraLabel, clearLabel, selectCommandText, deleteText, renameText and newFolderText
	 * also have a fallback in getString.
	 */
	public static int ABOUT_TEXT=191;
	
	public static int ABOUT_TITLE=192;
	
	public static int BOOK_EMPTY=193;
	
	public static int BOOK_TITLE=194;
	
	public static int CACHE_CLEARED=195;
	
	public static int CAMERA_MODE=196;
	
	public static int CAMERA_MODE_HINT=197;
	
	public static int CLEAR_CACHE=198;
	
	public static int ERROR=199;
	
	public static int ERROR_CODE=200;
	
	public static int FIRST_SERVICE=201;
	
	public static int FONT=202;
	
	public static int FONT_LARGE=203;
	
	public static int FONT_MEDIUM=204;
	
	public static int FONT_SMALL=205;
	
	public static int REFRESH_LIST=206;
	
	public static int ID_FIELD=207;
	
	public static int INPUT_TITLE=208;
	
	public static int INVITE_HEADER=209;
	
	public static int KB_UNIT=210;
	
	public static int FLAT_LIST=211;
	
	public static int LOAD_FAILED=212;
	
	public static int SOUND=213;
	
	public static int SOUND_HINT=214;
	
	public static int LOGIN_LABEL=215;
	
	public static int LOGIN_REQUIRED=216;
	
	public static int SCROLL_SPEED_HEADER=217;
	
	public static int SPEED_VERY_FAST=218;
	
	public static int SPEED_FAST=219;
	
	public static int SPEED_NORMAL=220;
	
	public static int SCROLL_SPEED=221;
	
	public static int SPEED_SLOW=222;
	
	public static int SPEED_VERY_SLOW=223;
	
	public static int MESSAGE=224;
	
	public static int MESSENGER=225;
	
	public static int HIDE_OFFLINE=226;
	
	public static int NOTICE_TEXT=227;
	
	public static int OPTIONS_SAVED=228;
	
	public static int PAGE_ERROR=229;
	
	public static int PASSWORD_FIELD=230;
	
	public static int PHONE=231;
	
	public static int PHONE_HINT=232;
	
	public static int VIBRATION=233;
	
	public static int SAVE_PASSWORD=234;
	
	public static int SECOND_SERVICE=235;
	
	public static int SETTINGS_NOTE=236;
	
	public static int SETTINGS_TITLE=237;
	
	public static int SHOW_HINTS=238;
	
	public static int SMS_HEADER=239;
	
	public static int SMS_NOTICE=240;
	
	public static int LIGHTING=241;
	
	public static int SPLASH_TEXT=242;
	
	public static int SPLASH_TITLE=243;
	
	public static int TAB_EXTRA=244;
	
	public static int TAB_MAIN=245;
	
	public static int UPDATE_NOTICE=246;
	
	public static int UPLOAD_DONE=247;
	
	public static int BRIGHTNESS=248;
	
	public static int BRIGHTNESS_HINT=249;
	
	public static int authLabel=250;
	
	public static int blockedLabel=251;
	
	public static int blockLabel=252;
	
	public static int busyLabel=253;
	
	public static int cancelLabel=254;
	
	public static int chatLabel=255;
	
	public static int checkSavePassword=256;
	
	public static int clearLabel=257;
	
	public static int closeLabel=258;
	
	public static int commandConnect=259;
	
	public static int contactLabel=260;
	
	public static int defaultSubtitle=261;
	
	public static int defaultTitle=262;
	
	public static int deleteConfirm=263;
	
	public static int deleteLabel=264;
	
	public static int deleteText=265;
	
	public static int doneLabel=266;
	
	public static int ellipsisKey=267;
	
	public static int errorAdd=268;
	
	public static int errorComment=269;
	
	public static int errorConnect=270;
	
	public static int errorFlags=271;
	
	public static int errorGroupAdd=272;
	
	public static int errorGroupChange=273;
	
	public static int errorGroupName=274;
	
	public static int errorRemove=275;
	
	public static int errorRemoveByName=276;
	
	public static int errorTitle=277;
	
	public static int extraLabel=278;
	
	public static int fieldPassword=279;
	
	public static int fieldUin=280;
	
	public static int fileManagerTitle=281;
	
	public static int fileTooLargeText=282;
	
	public static int groupLabel=283;
	
	public static int groupMoveTitle=284;
	
	public static int helloText=285;
	
	public static int helpLabel=286;
	
	public static int helpTitle=287;
	
	public static int hintId=288;
	
	public static int historyLabel=289;
	
	public static int idleLabel=290;
	
	public static int ignoreLabel=291;
	
	public static int itemsLabel=292;
	
	public static int kindSuffix=293;
	
	public static int labelPassword=294;
	
	public static int labelUin=295;
	
	public static int leftLabel=296;
	
	public static int leftPanelLabel=297;
	
	public static int listTitle=298;
	
	public static int loadingCaption=299;
	
	public static int menuLabel=300;
	
	public static int menuTitle=301;
	
	public static int moveLabel=302;
	
	public static int moveTitle=303;
	
	public static int msgSendPrefix=304;
	
	public static int msgSendSuffix=305;
	
	public static int newFolderText=306;
	
	public static int noContactsText=307;
	
	public static int noContactsTitle=308;
	
	public static int noRootsText=309;
	
	public static int noteLabel=310;
	
	public static int offlineMessage=311;
	
	public static int offlineTitle=312;
	
	public static int openLabel=313;
	
	public static int openText=314;
	
	public static int optionsLabel=315;
	
	public static int outOfMemoryMsg=316;
	
	public static int pageMain=317;
	
	public static int pageMessages=318;
	
	public static int pageOptions=319;
	
	public static int prepareErrorTitle=320;
	
	public static int profileLabel=321;
	
	public static int progressLabel=322;
	
	public static int recordTitle=323;
	
	public static int removeContactLabel=324;
	
	public static int removeLabel=325;
	
	public static int renameLabel=326;
	
	public static int renameText=327;
	
	public static int renameTitle=328;
	
	public static int rightLabel=329;
	
	public static int rootTitle=330;
	
	public static int saveLabel=331;
	
	public static int MINIMIZE=332;
	
	public static int securityErrorTitle=333;
	
	public static int selectCommandText=334;
	
	public static int selectLabel=335;
	
	public static int selectText=336;
	
	public static int sendLabel=337;
	
	public static int settingsLabel=338;
	
	public static int settingsTitle=339;
	
	public static int smilesTitle=340;
	
	public static int statusSuffix=341;
	
	public static int titleNotice=342;
	
	public static int unignoreLabel=343;
	
	public static int unknownName=344;
	
	public static int unsupportedAudioText=345;
	
	public static int unsupportedImageText=346;
	
	public static int uploadSuffix=347;
	
	/**
	 * 348 is the highest id declared, so a table needs at least 349 entries before getString can
	 * serve every id from it.
	 */
	public static int upText=348;
	
	
	/**
	 * Replaces the table from the first source found, in a fixed order. The resource is looked up
	 * through the class of strings, java.util.Vector, and the leading slash makes the name
	 * absolute, so it resolves from the root of the application's resources rather than from a
	 * package. When neither source exists, the table is left unchanged and only a request is
	 * queued, so callers see fallback text until another call such as saveLang fills it. Any
	 * exception is printed and logged, not rethrown.
	 */
	public static void loadLang() {
		try{
			InputStream in=strings.getClass().getResourceAsStream("/lang.txt");
			if(in!=null){
				String string=MobileUtils.removeControlChars(MobileUtils.readUtf8String(in));
				// The clear comes only after the resource has been read and decoded, so a failure
				// while reading keeps the previous table.
				strings.removeAllElements();
				parseLines(string,strings);
			}
			else{
				// Null both when the Lang store does not exist and when it holds no records.
				byte[] lang=loadLangRecord();				
				if(lang!=null){
					in=new ByteArrayInputStream(lang);
					strings.removeAllElements();
					parseLines(MobileUtils.removeControlChars(MobileUtils.readUtf8String(in)),strings);	
				}
				else {
					// The packet is built with the short 401 and carries refId, the screen width
					// and height, the short 1 and the resource name, in that write order. It is
					// only queued here; nothing in this method waits for a reply.
					PacketBuilder pb=new PacketBuilder((short)401);
					pb.writeInt(Belrivex.refId);
					pb.writeInt(Screen.screenWidth);
					pb.writeInt(Screen.screenHeight);
					pb.writeShort((short)1);
					pb.writeString("lang.txt");
					PacketSender.enqueue(pb);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			Logger.log("Error parsing Lang!");
		}
	}
	
	/**
	 * Parses buf into the table first and saves it only afterwards, so bytes that fail to decode
	 * or parse are never written to the store. A null buf does nothing. A failure while saving is
	 * logged by the inner catch and leaves the already parsed table in use.
	 */
	public static void saveLang(byte[] buf){
		if(buf!=null){
			try{
				InputStream in=new ByteArrayInputStream(buf);
				strings.removeAllElements();
				parseLines(MobileUtils.removeControlChars(MobileUtils.readUtf8String(in)),strings);
				
				// сохраняем язык в record store
				try{
					// Opening with true creates the store when it is missing. The first record
					// added to a new store gets id 1, the id that setRecord here and getRecord in
					// loadLangRecord rely on, so the store keeps one record that each save
					// overwrites.
					RecordStore rs=RecordStore.openRecordStore("Lang", true);
					if(rs.getNumRecords()==0){
						rs.addRecord(buf, 0, buf.length);
					}
					else {
						rs.setRecord(1, buf, 0, buf.length);
					}
					rs.closeRecordStore();
				}
				catch(Exception ex){
					Logger.log("Error saving lang!\n"+ex.toString());
				}
			}
			catch(Exception ex){
				Logger.log("error: "+ex.toString());
			}
		}
	}
	
	/**
	 * Walks the text with index i and appends one entry per line, except that text between '{' and
	 * the next '}' becomes one entry even across line breaks. Each '\r' and '\n' reached at the
	 * start of an entry is skipped one character at a time, so blank lines add no entry and do not
	 * shift later positions. Entries are appended after whatever lang already holds, which is why
	 * callers clear it first.
	 */
	private static void parseLines(String lines,Vector lang){
		int i=0;
		while(i<lines.length()){
			char ch=lines.charAt(i);
			switch(ch){
				case '\r':
				case '\n':
					i++;
					break;
				case '{':
					// With no '}' after the '{', indexOf returns -1 and substring throws
					// StringIndexOutOfBoundsException, which reaches the caller's catch.
					String braced=lines.substring(i+1,lines.indexOf('}', i+1));					
					lang.addElement(braced);
					// Skips the '{', the content, the '}' and one more character, taken to be the
					// line break after '}'. For text '{a', newline, 'b}', newline, 'X', braced is
					// a-newline-b of length 3 and i moves from 0 to 6, the 'X'. If '}' is the last
					// character, i passes the end and the loop stops.
					i+=braced.length()+3;
					break;
				default:
					// A line runs to the next '\n', or to the end of the text when the last line
					// has none; i then moves past that '\n'. For "ab", newline, "cd", the first
					// entry is "ab" and i goes from 0 to 3.
					int end=lines.indexOf('\n', i);
					if(end<0) end=lines.length();
					String str=lines.substring(i,end);
					lang.addElement(str);
					i+=str.length()+1;
			}			
		}
	}
	
	/**
	 * Returns record 1 of the Lang store, or null when the store is empty or absent; opening with
	 * false throws for a missing store, and the catch ignores that.
	 */
	private static byte[] loadLangRecord(){
		byte[] lang=null;
		try{
			RecordStore rs=RecordStore.openRecordStore("Lang", false);
			if(rs.getNumRecords()>0){
				lang=rs.getRecord(1);
			}
			rs.closeRecordStore();
		}
		catch(Exception ex){
			
		}
		return lang;
	}
	
	/**
	 * True only when the Lang store exists and holds at least one record; any exception, including
	 * one for a missing store, gives false.
	 */
	public static boolean hasLangRecord(){
		try{
			RecordStore rs=RecordStore.openRecordStore("Lang", false);
			if(rs.getNumRecords()>0){
				return true;
			}
			rs.closeRecordStore();
		}
		catch(Exception ex){
			
		}
		return false;
	}
	
	/**
	 * Entries from the parsed table take precedence: an id below its size returns that entry, even
	 * when a fallback below also covers it. Larger ids, including every id while the table is
	 * empty, go through a chain that returns built-in text for some login, progress and network
	 * messages and null for every other id, so callers must allow for null. With 100 entries
	 * loaded, getString(8) returns entry 8 and getString(147) returns the built-in loading
	 * message. A negative id makes elementAt throw.
	 */
	public static String getString(int id){
		if(id<strings.size()) return (String)strings.elementAt(id);
		// An if chain rather than a switch, because the ids are non-final fields and case labels
		// must be compile-time constants.
		if(id==loadingResourcesMsg){
			return "Загрузка ресурсов...";
		}
		else if(id==processingResourcesMsg){
			return "Обработка ресурсов...";
		}
		else if(id==savingResourcesMsg){
			return "Сохранение ресурсов...";
		}
		else if(id==noNetworkPermissionMsg){
			return "Вы не разрешили для приложению доступ к сети. Для работы ему необходимо соединение с сервером.";
		} 
		else if(id==okLabel){
			return "Ок";
		}
		else if(id==backLabel){
			return "Назад";
		}
		else if(id==exitLabel){
			return "Выход";
		}
		else if(id==guestQuestion){
			return "Что такое гостевой вход?";
		}
		else if(id==guestInfo){
			return "Возможность без регистрации пользоваться основными функциями Мобильного мира \"Витрина\"";
		}
		else if(id==guestLogin){
			return "Гостевой вход";
		}
		else if(id==registerLabel){
			return "Регистрация";
		}
		else if(id==idLabel){
			return "Витрина.ID:";
		}
		else if(id==passwordLabel){
			return "Пароль:";
		}
		else if(id==connectLabel){
			return "Подключиться";
		}
		else if(id==forgotDataLabel){
			return "Забыли свои данные?";
		}
		else if(id==cannotLoginMsg){
			return "Не можете войти?";
		}
		else if(id==extraLabel){
			return "Смайлы";
		}
		else if(id==clearLabel){
			return "Стереть";
		}
		else if(id==selectCommandText){
			return "Выбрать";
		}
		else if(id==deleteText){
			return "Удалить";
		}
		else if(id==renameText){
			return "Переименовать";
		}
		else if(id==newFolderText){
			return "Новая папка";
		}
		else if(id==gprsHelpMsg){
			return "Вероятно у тебя неправильно настроен GPRS. Эту проблему можно решить просто и быстро одним из следующих способов:\n\n1. Зайти на сайт \"Витрины\" www.vitrina.example и в разделе \"Помощь\" ознакомиться с подробной инструкцией как правильно настроить твое мобильное устройство;\n2. Зайти в любой салон связи (например в \"Связной\"), где тебе помогут настроить GPRS-Internet;\n3. Обратиться к твоему сотовому оператору с просьбой прислать настройки GPRS-Internet на твой телефон.";
		}
		else return null;
	}
	
}

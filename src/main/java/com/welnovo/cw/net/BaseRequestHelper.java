/*
 * Keeps one HTTP client shared by every helper in the process, and the endpoint addresses those
 * helpers post to. Each address is a root plus a fixed path. Most go to the accounting root. Logs,
 * organizations, employees, departments, projects, authority and invitations go to the user-center
 * root, and one help page uses the web root. Subclasses must call getClientInstance before
 * touching client, because the field stays null until that first call; cancelRequest does nothing
 * until then. Static addresses can be read from anywhere, while the instance ones need a helper
 * object, such as the one a subclass's getInstance returns.
 */
package com.welnovo.cw.net;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Base of the request helpers; apart from the address strings it holds no per-instance state, so
 * every subclass instance sees the same values.
 */
public class BaseRequestHelper {


        /**
         * Root for most endpoints below. These addresses are compile-time constants, so the
         * compiler inlines them, and classes compiled against an old value keep it until they are
         * recompiled too.
         */
        public static final String BASE_URL = "http://accounting.example/Akk";
        /**
         * Root for the user-center endpoints: logs, organizations, employees, departments,
         * projects, authority and invitations.
         */
        public static final String BASE_USER_URL =
        "http://accounting.example/UserCenter";

     public static final String BASE_URL_TITLE ="";

    /**
     * Root for pages rather than JSON services; in this class only GET_FORMULAHELP builds on it.
     */
    public static final String BASE_WEB_URL = "http://accounting.example";

    /**
     * Static, so one client is shared by all subclasses: headers, timeouts and the proxy set
     * through it by one helper stay in force for requests made by every other helper.
     */
    protected static AsyncHttpClient client = null;

    /**
     * Creates the client on the first call and returns the same object afterwards. The proxy
     * properties are read only at creation, so a proxy configured later is not picked up for as
     * long as this class stays loaded.
     */
    protected static AsyncHttpClient getClientInstance() {
        if (client == null) {
            // The field is assigned before the proxy is read, so if parsing the port throws, later
            // calls skip this block and return this client without a proxy.
            client = new AsyncHttpClient();
            // The device's HTTP proxy setting, as the standard properties name it.
            String proxyHost = System.getProperty("http.proxyHost");
            // A null or empty host means no proxy. The port falls back to 80 when http.proxyPort
            // is unset, so a host with no port gives host:80. A non-numeric port throws
            // NumberFormatException out of this call.
            if (proxyHost != null && proxyHost.length() > 0) {
                client.setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
            }
        }
        return client;
    }

    /**
     * Cancels every pending request on the shared client, including those started by other
     * helpers; bSet is passed on as the library's mayInterruptIfRunning flag. Before the first
     * getClientInstance call there is nothing to cancel and it returns without doing anything.
     */
    public void cancelRequest(boolean bSet) {
        if (client != null) {
            client.cancelAllRequests(bSet);
        }
    }

    /**
     * The instance-level addresses start here. They are read through a helper object, while the
     * static ones further down need none.
     */
    public final String GET_HOMEPAGE_URL = BASE_URL
            + "/basicUserInfoRest/getHomePage.json";

    /**
     * Built on the user-center root, unlike the addresses around it.
     */
    public final String LOG_LIST =
             BASE_USER_URL + "/log/list.json";
    public final String GET_USERBASICINFO_URL = BASE_URL
            + "/basicUserInfoRest/getUserInfo.json";

    public final String UPDATE_USERBASICINFO_URL = BASE_URL
            + "/basicUserInfoRest/updateOrganization.json";

    public final String GET_CODE = BASE_URL
            + "/basicUserInfoRest/createCode.json";

    public final String CHANGE_PWD = BASE_URL
            + "/basicUserInfoRest/modifyPwd.json";

    public final String DOWNLOAD_SUBJECT = BASE_URL
            + "/accRest/getOrgAcc.json";

    public final String UPLOAD_SUBJECT = BASE_URL
            + "/accountItemRest/updateAccountItems.json";

    public final String FIND_PWD = BASE_URL
            + "/basicUserInfoRest/findPwd.json";

    /**
     * GET_VOUCHER_ITEM below resolves to this same path; editing one leaves the other unchanged.
     */
    public final String GET_ACCOUNTVOUCHER_URL = BASE_URL
            + "/accountVoucherRest/getAccountVoucherVById.json";

    public final String GET_ACCVCODE_URL = BASE_URL
            + "/accountVoucherRest/getAccVCode.json";

    public final String GET_ANNOUNCEMENTSBYBUSINESS_URL = BASE_URL
            + "/accountVoucherRest/getAnnouncementsByBusiness.json";

    public final String DELETE_ACCBUS = BASE_URL
            + "/accountVoucherRest/updateAccBus.json";

    /**
     * Ends in a slash instead of a file name: callers append the identifier and any suffix
     * themselves, so this value alone is not a complete address.
     */
    public final String GET_ACCOUNTINGBUSINESS_BY_ID = BASE_URL
            + "/accountVoucherRest/accountingBusiness/";

    public final String SAVEPHOTOS_URL = BASE_URL
            + "/accountVoucherRest/savePhotos.json";

    public final String ADD_ACCOUNTVOUCHER_URL = BASE_URL
            + "/accountVoucherRest/updateAccV.json";

    public final String UPDATE_ACCOUNTVOUCHER_URL = BASE_URL
            + "/accountVoucherRest/modifyAccountVoucher.json";

    public final String SELECT_SUMMARY = BASE_URL
            + "/accountVoucherRest/getAccBs.json";

    public final String GET_VOUCHER = BASE_URL
            + "/accountVoucherRest/getAccountVouchers.json";

    public final String GET_VOUCHER_ITEM = BASE_URL
            + "/accountVoucherRest/getAccountVoucherVById.json";

    public final String ACCOUNTVOUCHER_PREVIEW_ONE_URL = BASE_URL
            + "/accountVoucherRest/accountVoucherPreviewWayOne.json";

    public final String ACCOUNTVOUCHER_PREVIEW_TWO_URL = BASE_URL
            + "/accountVoucherRest/accountVoucherPreviewWayTwo.json";

    public final String SELECT_REASON = BASE_URL
            + "/particularsMatterRest/getParticularsMatter.json";

    public final String DELETE_REASON = BASE_URL
            + "/particularsMatterRest/delParticularsMatter.json";

    public final String ADD_REASON = BASE_URL
            + "/particularsMatterRest/updateParticularsMatter.json";

    public final String FIND_CY_ACCOUNT = BASE_USER_URL
            + "/changyou/find.json";

    public final String USER_LOGOUT = BASE_URL
            + "/basicUserInfoRest/logout.json";

    public final String USER_LOGIN = BASE_URL
            + "/interview/userCenter/login.json";

    public final String USER_REGISTER = BASE_URL
            + "/interview/userCenter/regist.json";

    public final String ADD_OPINION = BASE_URL
            + "/basicUserInfoRest/updateUserFeedback.json";

    public final String SHOW_OPINION = BASE_URL
            + "/basicUserInfoRest/getUserFeedback.json";

    public final String GET_VERSION_INFO = BASE_URL
            + "/basicUserInfoRest/getVersion.json";

    public final String TAKEN_HEADER = BASE_URL
            + "/basicUserInfoRest/uploadIcon.json";

    public final String SELECT_ZT = BASE_URL
            + "/basicUserInfoRest/updateOrgUseStatus.json";

    public final String DELETE_ZT = BASE_URL
            + "/basicUserInfoRest/deleteOrganization.json";

    /**
     * Built on the accounting root even though its path contains userCenter; USER_LOGIN and
     * USER_REGISTER are built the same way.
     */
    public final String GET_ZT = BASE_URL
            + "/interview/userCenter/get/organization/list.json";
    
    /**
     * Static from here to SEND_SMS, so these can be used without a helper instance; all four sit
     * on the user-center root.
     */
    public static final String REGISTER_URL=BASE_USER_URL+"/invitation/internal/registerUrl.json";
    
    public static final String CRAETE_USER=
            BASE_USER_URL+"/organization/supplier/createUserForCustomer.json";
    
    public static final String RQ_CODE= 
            BASE_USER_URL+"/invitation/rqCode.json";
    
    
    public static final String SEND_SMS= BASE_USER_URL+"/invitation/internal/sendSms.json";


    public final String ACC_DAY_RESULT = BASE_URL
            + "/accountBookJumpRest/cashJournalJump.json";

    public final String ACC_TAXES_RESULT = BASE_URL
            + "/accountBookJumpRest/payableAppreciationTaxJump.json";

    public final String ACC_DEPOSIT_RESULT = BASE_URL
            + "/accountBookJumpRest/cashInBankJournalJump.json";

    public final String ACC_SELECT_SUBJECT = BASE_URL
            + "/accountItemRest/getSubAccountItems.json";

    public final String ACC_SUBJECT_TOTAL = BASE_URL
            + "/accountBookJumpRest/accountsSummaryJump.json";

    public final String ACC_RUAL_BALANCE = BASE_URL
            + "/accountBookJumpRest/accrualAndBalanceJump.json";

    public final String ACC_GENERAL_LEDGER = BASE_URL
            + "/accountBookJumpRest/generalLedgerJump.json";

    public final String ACC_THREE_COLUMN = BASE_URL
            + "/accountBookJumpRest/threeColumnAccountsJump.json";

    public final String GET_SATELLITE_INFORMATION = BASE_URL
            + "/basicUserInfoRest/satellitInfoJump.json";

    public final String CASH_FLOW = BASE_URL
            + "/reportRest/cashflowStatementJump.json";

    public final String INCOME_TABLE = BASE_URL
            + "/reportRest/incomeStatementJump.json";

    public final String BALANCE_TABLE = BASE_URL
            + "/reportRest/balanceSheetJump.json";

    public final String STATEMENT_EMAIL = BASE_URL
            + "/sendEmailRest/report.json";

    public final String STATEMENT_CASH_EMAIL = BASE_URL
            + "/mailing/report/cashflowAccrualBalance.json";

    public final String STATEMENT_INCOME_EMAIL = BASE_URL
            + "/mailing/report/incomeStatement.json";

    public final String STATEMENT_BALANCE_EMAIL = BASE_URL
            + "/mailing/report/balanceSheet.json";

    public final String GENERATE = BASE_URL + "/report/generate.json";

    public final String DELETE_VOUCHER = BASE_URL
            + "/accountVoucherRest/deleteAccountVoucher.json";

    public final String SUBJECT_OPINING_BALANCE = BASE_URL
            + "/accountItemRest/getStairAccountItems.json";

    public final String GOTO_PAGESATUS = BASE_URL
            + "/accountItemRest/getGoToPageStatus.json";

    public final String UPDATE_ACCOUNT = BASE_URL
            + "/accountItemRest/updateAccountItemBalance.json";

    public final String TRIAL_BALANCE = BASE_URL
            + "/accountItemRest/getTrialBalancingMsg.json";

    public final String FORMULA_RESULT = BASE_URL
            + "/accountVoucherRest/getCalculateResult.json";

    public final String GET_FORMULAHELPURL = BASE_URL
            + "/accountItemRest/getFormulaHelpUrl.json";

    public final String ADD_SUBJECT = BASE_URL
            + "/accountItemRest/updateSingleAccountItem.json";

    public final String GET_STAFF_HOMEPAGE_LIST = BASE_URL
            + "/employee/applicationForm/list.json";

    public final String CLASSIFY_LIST = BASE_URL
            + "/employee/applicationForm/classify/list.json";

    /**
     * SUBMIT_BILL resolves to this same path, so both must be changed together if the path moves.
     */
    public final String APPLICATION_FORM = BASE_URL
            + "/employee/applicationForm/save.json";

    public final String APPROVAL_SUBMIT = BASE_URL
            + "/employee/applicationForm/approval/submit.json";

    public final String SUBMIT_BATCH = BASE_URL
            + "/employee/applicationForm/approval/submitBatch.json";

    public final String GET_APPROVAL_CODE = BASE_URL
            + "/employee/applicationForm/getCode.json";

    /**
     * Prefix addresses ending in a slash, such as this one and REVOKE_BILL, need the rest of the
     * path appended by the caller.
     */
    public final String GET_BILL_DETAIL_INFO = BASE_URL
            + "/employee/applicationForm/detail/";

    public final String REVOKE_BILL = BASE_URL
            + "/employee/applicationForm/revoke/";

    public final String SUBMIT_BILL = BASE_URL
            + "/employee/applicationForm/save.json";

    public final String APPLICATION_FORM_PHOTO = BASE_USER_URL
            + "/authority/userList.json";

    /**
     * Static, unlike the employee application-form addresses around it, so these are reachable
     * without an instance.
     */
    public static final String APPLICATION_FORM_VOUTHER = BASE_URL
            + "/applicationForm/change/vouther/";

    public static final String APPLICATIONFORM_VOUTHERS = BASE_URL
            + "/applicationForm/change/vouthers.json";

    public static final String APPLICATIONFORM_VOUTHER_ID = BASE_URL
            + "/applicationForm/change/vouthers/";

    public static final String GET_APPLICATION_FORM = BASE_URL
            + "/applicationForm/change/list.json";

    public final String APPLICATIONFORM_APPROVAL_DETAIL = BASE_URL
            + "/employee/applicationForm/approval/detail/";

    public static final String APPLICATIONFORM_DETAIL = BASE_URL
            + "/applicationForm/change/detail/";

    public static final String ACCOUNT_BOOK_ACC = BASE_URL
            + "/agencyBookkeeping/supplier/list.json";

    /**
     * Ends in a hyphen rather than a slash; the caller appends the rest of the final path segment.
     */
    public static final String REJECT_BUSINESS = BASE_URL
            + "/agencyBookkeeping/supplier/reject-";



    public static final String BACKLOG_MATTERS = BASE_URL
            + "/agencyBookkeeping/supplier/organization/list.json";


    public static final String BUSINESS_QUERY = BASE_URL
            + "/agencyBookkeeping/demander/list.json";

    /**
     * Prefix; the caller appends the rest of the path, as with GET_BUSINESS_DETAIL below.
     */
    public static final String DELETE_BUSINESS = BASE_URL
            + "/agencyBookkeeping/demander/delete/";

    public static final String SAVE_BUSINESS = BASE_URL
            + "/agencyBookkeeping/demander/save.json";

    public static final String GET_BUSINESS_DETAIL = BASE_URL
            + "/agencyBookkeeping/demander/detail/";

    public static final String GET_COMMON_RAMRAKS = BASE_URL
            + "/employee/applicationForm/approval/description/list.json";

    public static final String GET_TIME_STATUS = BASE_URL
            + "/accountVoucherRest/getOccurDateByTimeStatus.json";

    /**
     * Points at an HTML page on the web root, not at a JSON service.
     */
    public static final String GET_FORMULAHELP = BASE_WEB_URL
            + "/formulaHelp/formulaHelp.html";

    /**
     * Posted to by BossHelper.getHomePageData.
     */
    public static final String GET_BOSS_PAGE_DATA = BASE_URL
            + "/boss/financesTrend.json";

    /**
     * Posted to by BossHelper.getBossReportData.
     */
    public static final String GET_BOSS_REPORT_DATA = BASE_URL
            + "/boss/report.json";
    public static final String EMLPYEE_LIST = BASE_USER_URL
            + "/organization/emlopyee/list.json";

    public static final String EMLOPYEE_DELETE = BASE_USER_URL
            + "/organization/emlopyee/delete.json";
    /**
     * Prefix; the caller appends the rest of the path.
     */
    public static final String EMLOPYEE_DETAIL = BASE_USER_URL
            + "/organization/emlopyee/";
    public static final String SAVE_UPDATE = BASE_USER_URL
            + "/organization/emlopyee/saveOrUpdate.json";
    public static final String EMPLOYEE_SAVE = BASE_USER_URL
            + "/organization/supplier/employee/save.json";
    public static final String EMPLOYEE_UPDATESTATUS = BASE_USER_URL
            + "/organization/supplier/employee/updateStatus.json";
    /**
     * Prefix; the caller appends the rest of the path.
     */
    public static final String EMPLOYEE_DETAIL = BASE_USER_URL
            + "/organization/supplier/employee/";
    public static final String UDZ_GETNUM = BASE_USER_URL 
            + "/organization/photo/getNum.json";
    public static final String UDZ_ACCOUNT_LIST = BASE_USER_URL
            + "/organization/supplier/customer/list.json";
    public static final String UDZ_ADD_ORGANIZATION = BASE_USER_URL
            + "/organization/supplier/customer/create.json";
    public static final String UDZ_MODIFY_ORGANIZATION_NAME = BASE_USER_URL
            + "/organization/supplier/customer/updateName.json";
    /**
     * Prefix; the caller appends the rest of the path.
     */
    public static final String UDZ_ZT_DETAIL = BASE_USER_URL 
            + "/organization/supplier/customer/";
    public static final String UPDATE_SUPPLIER = BASE_USER_URL
            + "/organization/supplier/customer/updateSupplier.json";
    public static final String UPDATE_STATUS = BASE_USER_URL 
            + "/organization/supplier/customer/updateStatus.json";
    public static final String EMPLOYEE_LIST = BASE_USER_URL
            + "/organization/supplier/employee/list.json";
    /**
     * Prefix under the authority path; the caller appends the rest, while SET_USER_PERMISSION on
     * the next line is a complete address.
     */
    public static final String GET_USER_WITH_PERMISSION = BASE_USER_URL + "/authority/";
    public static final String SET_USER_PERMISSION = BASE_USER_URL + "/authority/update.json";


    /**
     * Department and project addresses are instance fields again, read through a helper object.
     */
    public final String GET_DEPARTMENT_LIST = BASE_USER_URL + "/organization/department/list.json";
    public final String SAVE_OR_UPDATE_DEPARTMENT = BASE_USER_URL + "/organization/department/saveOrUpdate.json";
    public final String DELETE_DEPARTMENT = BASE_USER_URL + "/organization/department/delete.json";
    public final String UPDATE_PARENT_DEPARTMENT = BASE_USER_URL + "/organization/department/updateParentDepartment.json";

    /**
     * Prefix; the caller appends the rest of the path.
     */
    public final String GET_DEPARTMENT_DETAIL = BASE_USER_URL + "/organization/department/";
    public final String UPDATE_LEADER = BASE_USER_URL + "/organization/department/updateLeader.json";
    public final String UPDATE_DEPT_MEMBER = BASE_USER_URL + "/organization/department/emlopyee/update.json";

    public final String GET_PROJECT_LIST = BASE_USER_URL + "/organization/project/list.json";
    public final String ADD_PROJECT = BASE_USER_URL + "/organization/project/save.json";
    /**
     * Prefix; the caller appends the rest of the path.
     */
    public final String DELETE_PROJECT = BASE_USER_URL + "/organization/project/delete/";


    public final String GET_EXAMINE_LIST = BASE_URL + "/employee/applicationForm/approval/list.json";
    /**
     * Prefix; the caller appends the rest of the path, as with GET_BILL_DETAIL_INFO.
     */
    public final String DELETE_APPROVE = BASE_URL + "/employee/applicationForm/delete/";
}

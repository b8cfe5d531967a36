package com.samsung.accessory.goproviders.sacallhandler;

import org.json.JSONException;

/**
 * SACallHandlerModel class includes all inner interface/class for call command/response.
 */
public class SACallHandlerModel {
    /**
     * \if KOR
     * \brief json serializable interface <br>
     * 설명: jason serializable인터페이스. JSON 형식으로 데이터 값을 만들기 위함 <br>
     * \else ENG
     * \brief json serializable interface <br>
     * Describe: json serializable interface. To make data values in JSON format.<br>
     * \endif
     *
     */
    public static interface JsonSerializable {
        /**
         * Takes Object so an implementation can read a JSONObject or a JSONArray. It casts to the
         * type it expects and may throw JSONException.
         */
        public void fromJSON(Object jsonObj) throws JSONException;
        /**
         * Returns Object for the same reason, so the caller must know which JSON type an
         * implementation produces. fromJSON should accept whatever toJSON returns.
         */
        public Object toJSON() throws JSONException;
    }
    /**
     * \if KOR
     * \brief 수신된 전화 또는 송신된 전화 콜에 대한 콜 관련 정보를 신규로 Watch에게 송신하여야 하는 경우<br>
     * 이때 발생하는 Mobile에서 Watch로의 동작으로 메시지에 포함되는 토큰<br>
     * 설명: Watch에서 call state change를 요청할때 사용하는 identifier <br>
     * \else ENG
     * \brief This is the token used in the operation from Mobile to Watch, which is generated <br>
     * when the incoming or outgoing call related information on call needs to be sent to Watch.
     * Describe: When Watch requests call state changes, use identifier as <br>
     * \endif
     *
     */
    public interface TAGCallStateChange {
        /**
         * \if KOR
         * \brief 콜 관련 정보를 요청하기 위해 Watch에서 사용하는 토큰<br>
         * 설명: call information을 요청하는 정보
         * \else ENG
         * \brief This is the token used in Watch to request call-related information.
         * Description: information for requesting call information.
         * \endif
         *
         */
        static final String IDENTIFIER = "identifier_call_state_change";
        /**
         * \if KOR
         * \brief SA가 Watch로 송신하고자 하는 콜 관련 정보를 포함하는 토큰<br>
         * 설명: SA로부터 Watch로 전달되는 콜 상태 변화 정보
         * \else ENG
         * \brief This is the token that contains the call-related information
         * that the SA wants to send to Watch.<br>
         * Description: Call state change information delivered from SA to Watch.
         * \endif
         *
         */
        static final String CALL_STATE_CHANGE = "call_state_change";
        /**
         * \if KOR
         * \brief CALL STATE CHANGE 정보에 포함되는 콜의 상대방 번호를 포함하기 위한 토큰 <br>
         * 설명: 현재 콜 상태 변화를 일으킨 전화번호
         * \else ENG
         * \brief Token to contain the number of the event that triggered the call state change <br>
         * Describe: Phone number that caused the current call state change
         * \endif
         *
         */
        static final String CALL_STATE_CHANGE_NUMBER = "call_state_change_number";
    }
    /**
     * Interface fields are implicitly public static final. These String values are compile-time
     * constants copied into every class that uses them, so a changed value needs those classes
     * rebuilt. It also changes the key the other side of the connection receives.
     */
    public interface MissedCallLisstTAG {
        static final String MISSED_CALL_LIST = "missed_call_list";
        /**
         * \if KOR
         * \brief MISSED_CALL_LIST에 알림창에 표시되어야 하는 갯수를 포함하기 위한 토큰<br>
         * 설명: MISSED_CALL_LIST에 알림창에 표시되어야 하는 Missed call 건수
         * \else ENG
         * \brief Token to contain the number of items to be displayed in the notification on MISSED_CALL_LIST <br>
         * Description: Missed calls that should be displayed in the notification on MISSED_CALL_LIST.
         * \endif
         *
         */
        static final String MISSED_CALL_LIST_SIZE = "missed_call_list_size";
        /**
         * Every key written into one JSONObject must be distinct; a repeated key makes the later
         * put replace the earlier value.
         */
        static final String MISSED_CALL_BLOCKED = "missed_call_blocked";
        /**
         * NAMELIST, IDLIST and TIMELIST differ only in suffix. Mixing them up still compiles but
         * puts data under the wrong key.
         */
        static final String MISSED_CALL_NAMELIST = "missed_call_namelist";
        /**
         * \if KOR
         * \brief missed call의 ID를 제공기 위한 토큰.<br>
         * 설명: missed call의 ID
         * \else ENG
         * \brief Token to provide missed call ID.<br>
         *
         * Description: Missed call ID
         * \endif
         */
        static final String MISSED_CALL_IDLIST = "missed_call_idlist";
        /**
         * \if KOR
         * \brief missed call의 시간 정보를 제공기 위한 토큰<br>
         * 설명: missed call의 시간 정보
         * \else ENG
         * \brief Token to provide missed call time information.<br>
         *
         * Description: Missed call time information
         * \endif
         */
        static final String MISSED_CALL_TIMELIST = "missed_call_timelist";
        /**
         * This singular key is a separate field from MISSED_CALL_TIMELIST.
         */
        static final String MISSED_CALL_TIME = "missed_call_time";
    }
    /**
     * \if KOR
     * \brief 수신된 전화에 대한 정보 요청시 발생하는 Watch에서 Mobile로 동작으로 만들어지는 토큰<br>
     * 설명: 수신 전화 정보 요청시 사용, 수신전화의 요청을 정의함..
     * \else ENG
     * \brief This is the token that is created by the operation from Watch to Mobile when
     * the information about the received phone call is requested.
     * Description: Used when requesting incoming call information and defines the request of incoming call.
     * \endif
     *
     */
    public interface TAGRequestCall {
        /**
         * \if KOR
         * \brief 콜 관련 정보를 요청하기 위해 Watch에서 사용하는 토큰<br>
         * 설명: call정보를 요청하기 위해 watch에서 사용하는 tonken <br>
         * \else ENG
         * \brief This is the token used in Watch to request call-related information.<br>
         *
         * Describe: Tonken used in watch to request call information. <br>
         * \endif
         *
         */
        static final String IDENTIFIER = "identifier_request_call";
        /**
         * \if KOR
         * \brief 수신전화에 대한 정보를 요청시, SA로부터 Watch로 제공되는 정보를 포함하기 위한 토큰<br>
         * 설명:수신한 전화의 전화번호 정보
         * \else ENG
         * \brief This is the token to include the information provided from SA to Watch
         * when requesting information about the incoming call.<br>
         * Describe: Telephone number information of received phone call number information
         * \endif
         *
         */
        static final String REQUEST_CALL_NUMBER = "request_call_number";
    }
    /**
     * \if KOR
     * \brief Tag information<br>
     * 설명: 각 tag가 의미하는 값을 아래와 같이 정리함<br>
     * \else ENG
     * \brief Tag information<br>
     * Description: The values mean values as follows.<br>
     * \endif
     *
     */
    public interface TAGCallControlCommand {
        /**
         * \if KOR
         * \brief watch에서 call 컨트롤을 하기 위해 통신하기 위한 토큰<br>
         * 설명: watch에서 call 컨트롤 정보 요청
         * \else ENG
         * \brief Token for communication to perform call control in watch.<br>
         *
         * Description: Request call control information from watch
         * \endif
         *
         */
        static final String IDENTIFIER = "identifier_call_control_command";
        /**
         * \if KOR
         * \brief call control 관련 command 토큰 <br>
         * \else ENG
         * \brief Token for call control related command.<br>
         * \endif
         *
         */
        static final String COMMAND = "call_control_command";
        /**
         * \if KOR
         * \brief 해당 command에 대한 거절 전화 번호 <br>
         * 설명: 전화거절, 무음처리시 해당 전화번호
         * \else ENG
         * \brief Call reject number for the command <br>
         * Describe: Corresponding phone number when the call is rejected or muted.<br>
         * \endif
         *
         */
        static final String NUMBER = "call_control_command_number";
    }
    /**
     * \if KOR
     * \brief 미수신된 Rejected call정보를 요청 시 발생하는 Watch에서 Mobile 로의 동작에서 사용됨<br>
     * 설명: Mobile로부터 rejected call 정보 request를 요청할때 식별자
     * \else ENG
     * \brief Used in the operation from Watch to Mobile, which is generated when requesting the information of unreceived Rejected call.<br>
     * Describe: Identifier when requesting rejected call information request from Mobile
     * \endif
     *
     */
    public interface TAGRejectCall {
        /**
         * \if KOR
         * \brief 거절된 전화정보 및 거절전화를 요청할 때 사용하는 토큰<br>
         * 설명: 거절된 전화에 대한 정보를 요청하는 정보<br>
         * \else ENG
         * \brief Token to be used when requesting rejected call information and rejected calls.<br>
         * Describe: Information to request information about rejected calls.<br>
         * \endif
         *
         */
        static final String IDENTIFIER = "identifier_reject_call";
        /**
         * \if KOR
         * \brief 거절전화 정보를 요청할 때, mobile로 부터 제공되는 정보를 포함하는 토큰<br>
         * 설명: 거절된 전화의 전화번호,Watch에서 거절전화 번호를 알려줄때 사용
         * \else ENG
         * \brief Token containing information provided from mobile when requesting reject call information.<br>
         *
         * Describe: Phone number of rejected calls, used when Watch informs reject call number.<br>
         * \endif
         *
         */
        static final String REJECT_CALL_NUMBER = "reject_call_number";
    }
    /**
     * \if KOR
     * \brief Calling Name Presentation(CNAP) Response시 발생하는 Mobile에서 Watch로의 동작으로 만들어지는 토큰<br>
     * 설명: CNAP 상태 정보를 요청할 때 사용
     * \else ENG
     * \brief This is the token that is created by the operation from Mobile to Watch generated during the Calling Name Presentation (CNAP) Response.<br>
     *
     * Describe: Used when requesting CNAP status information.<br>
     * \endif
     *
     */
    public interface CnapTAG {
        /**
         * \if KOR
         * \brief 수신한 전화에 대한 상태 정보를 포함하상 토큰<br>
         * 설명: CNAP정보, 수신시 상태
         * \else ENG
         * \brief Token to include status information about received phone call<br>
         *
         * Description: CNAP information, status at reception<br>
         * \endif
         *
         */
        static final String CNAP_INCOMING = "cnap_incoming";
        /**
         * \if KOR
         * \brief Background 전화에 대한 상태 정보를 포함하는 토큰<br>
         * 설명: CNAP정보, 백그라운드 상태
         * \else ENG
         * \brief Token to include status information about background phone calls<br>
         *
         * Description: CNAP information, background status<br>
         * \endif
         *
         */
        static final String CNAP_BACKGROUND = "cnap_background";
        /**
         * \if KOR
         * \brief Active 전화에 대한 상태 정보를 포함하는 토큰<br>
         * 설명: CNAP정보, active 상태시 전달값
         * \else ENG
         * \brief Token to include status information about active phone calls.<br>
         *
         * Description: CNAP information, delivery value in active state<br>
         * \endif
         *
         */
        static final String CNAP_ACTIVE = "cnap_active";
    }
    /**
     * \if KOR
     * \brief 음성메일 정보를 위한 토큰<br>
     * 설명: 음성메일의 갯수, 번호, 시간 정보
     * \else ENG
     * \brief Token for voice mail information.<br>
     *
     * Description: Count, number and time information of voice mail<br>
     * \endif
     *
     */

    public interface VoicemailTAG {
        /**
         * \if KOR
         * \brief 읽지 않은 음성메일의 갯수를 포함하는 토큰<br>
         * 설명: 음성메일의 읽지 않은 갯수 정보
         * \else ENG
         * \brief Token containing number of unread voice mail<br>
         *
         * Description: Number information of unread voice mail
         * \endif
         *
         */

        static final String VOICEMAIL_COUNT = "voicemail_count";
        /**
         * \if KOR
         * \brief 음성메일을 수신할 수 있는 전화번호를 포함하는 토큰<br>
         * 설명: 음성메일 수신가능 번호정보<br>
         * \else ENG
         * \brief Token to include the telephone number at which voice mail can be received.<br>
         *
         * Description: Voice mail reception available number information<br>
         * \endif
         *
         */
        static final String VOICEMAIL_NUMBER = "voicemail_number";
        /**
         * \if KOR
         * \brief 음성 메일 존재 여부 및 시간
         * 설명: 음성메일의 존재여부와 수신시간 정보<br>
         * \else ENG
         * \brief Voice mail existence and time
         * Description: Information on existence and reception time of voice mail<br>
         * \endif
         *
         */
        static final String VOICEMAIL_TIME = "voicemail_time";
    }
    /**
     * \if KOR
     * \brief general command에 대한 응답시 발생하는 Watch에서 Mobile 로의 동작으로 만들어지는 토큰<br>
     * \else ENG
     * \brief This is the token generated by the operation from Watch to Mobile, which occurs when responding to the general command.<br>
     * \endif
     *
     */
    public interface GeneralCommandTAG {
        /**
         * \if KOR
         * \brief enable_permission, disable_permission 명령을 수신시 Json Parser를 처리하기 위한 토큰<br>
         * 설명: 권한 정보 요청
         * \else ENG
         * \brief Token for processing Json Parser when receiving enable_permission and disable_permission commands.<br>
         *
         * Describe: Request permission information
         * \endif
         *
         */
        static final String GENERAL_COMMAND = "general_command";
        /**
         * \if KOR
         * \brief enable_permission, disable_permission 명령을 수신시 Json Parser, 각각의 퍼미션에 대한 커맨드 정보<br>
         * 설명: enable_permission, disable_permission 명령을 수신시 퍼미션에 대한 커맨드 정보
         * \else ENG
         * \brief The command information for each permission, JSON Parser, when receiving enable_permission, disable_permission command.<br>
         *
         * Describe: Command permission information when permission is received, enable permission, disable permission command<br>
         * \endif
         *
         */
        static final String GENERAL_COMMAND_EXTRA = "general_command_extra";
    }
    /**
     * The name and the number go under two separate keys. Both must be written for a receiver to
     * pair them.
     */
    public interface ContactNameTAG {
        static final String CONTACT_NAME = "contact_name";
        static final String CONTACT_NAME_PHONE_NUMBER = "contact_name_phone_number";
    }
    /**
     * \if KOR
     * \brief 콜 상태에 변화가 있을때 발생하는 Mobile에서 Watch로의 동작으로 만들어지는 토큰<br>
     * 설명: 콜 관련 정보 토큰<br>
     * \else ENG
     * \brief Token generated by the operation from Mobile to Watch, which occurs when there is a change in the call status.<br>
     *
     * Describe: Token for call-related information.<br>
     * \endif
     *
     */
    public interface CallTAG {
        /**
         * \if KOR
         * \brief 콜설명
         * \else ENG
         * \brief call description
         * \endif
         *
         */
        static final String CALL_DATA = "call_data";
        /**
         * \if KOR
         * \brief Call 정보 중, Call 상태에 대한 정보를 나타냄.<br>
         * 설명: call의 상태를 나타냄.
         * \else ENG
         * \brief Indicates the status of the call among the call information.<br>
         *
         * Description: Indicates the state of the call.<br>
         * \endif
         *
         */
        static final String CALL_STATE = "call_state";
        /**
         * \if KOR
         * \brief Call 정보 중, Call 타입정보를 나타냄.<br>
         * 설명: Call의 타입. 전화번호, Sip 정보
         * \else ENG
         * \brief Call Type information among Call information.<br>
         *
         * Description: Type of Call. Phone number, Sip information<br>
         * \endif
         *
         */
        static final String CALL_TYPE = "call_type";
        /**
         * \if KOR
         * \brief Call 정보 중, Call 넘버를 나타냄<br>
         * 설명: call의 전화번호, 연락처 이름이 없을 시, 번호로 표시하기 위해서 사용<br>
         * \else ENG
         * \brief Number of the call in call information<br>
         *
         * Description: Used to display the number when there is no contact name.
         * \endif
         *
         */
        static final String CALL_NUMBER = "call_number";
        /**
         * \if KOR
         * \brief Call 정보 중, Call 이름을 나타냄<br>
         * 설명: call의 이름, 연락처에 등록된 이름을 표시, 없을 시, 전화번호로 표시
         * \else ENG
         * \brief Shows the call name in the call information.<br>
         *
         * Describe: The name registered in the address book, or the phone number if there is none.
         * \endif
         *
         */
        static final String CALL_NAME = "call_name";
        /**
         * \if KOR
         * \brief Call 정보 중, Call 위치를 나타냄<br>
         * 설명: call의 위치값, Main Call과 백그라운드 Call의 위치 표시
         * \else ENG
         * \brief This is the call position information.<br>
         *
         * Description: Position value of call, position of main call and background call.<br>
         * \endif
         *
         */
        static final String CALL_POSITION = "call_position";
        /**
         * \if KOR
         * \brief Call 정보 중, Call conference의 여부를 나타냄<br>
         * 설명: Call의 Conference 여부 반환, true면 conference, false면 일반 call
         * \else ENG
         * \brief Call shows whether the call conference is included.<br>
         *
         * Description: Whether the call is conferenced or not, if true, conference, false is a general call<br>
         * \endif
         *
         */
        static final String CALL_IS_CONFERENCE = "call_is_conference";
    }
    /**
     * Phone-level keys, separate from the per-call keys in CallTAG: phone_state and call_state are
     * different fields.
     */
    public interface PhoneTAG {
        static final String PHONE_INFO = "phone_info";
        /**
         * \if KOR
         * \brief 현재 Call 상태를 포함하는 토큰.<br>
         * \else ENG
         * \brief Token containing the current call state.<br>
         * \endif
         *
         */
        static final String PHONE_STATE = "phone_state";
        /**
         * A different key from CallTAG.CALL_TYPE.
         */
        static final String PHONE_TYPE = "phone_type";
    }
    /**
     * \if KOR
     * \brief 거절 메시지 리스트 토큰
     * \else ENG
     * \brief Token for the reject message list.
     * \endif
     *
     */
    public interface RejectMessageListTAG {
        /**
         * \if KOR
         * \brief Watch에 표시할 거절메시지의 갯수
         * \else ENG
         * \brief Token containing the number of rejected messages to display on Watch.
         * \endif
         *
         */
        static final String REJECT_MESSAGE_LIST_SIZE = "reject_message_list_size";
        /**
         * \if KOR
         * \brief Watch에 표시할 거절메시지
         * \else ENG
         * \brief Token to include reject message to show in Watch.
         * \endif
         *
         */
        static final String REJECT_MESSAGE_LIST = "reject_message_list";
    }
    /**
     * 통화 거절시 전송할 메시지
     *
     */
    public interface RejectMessageTAG {
        /**
         * Holds the same string as the column name REJECT_MESSAGE in SACallHandlerUtils, but they
         * are separate constants; changing one does not change the other. Likewise
         * REJECT_MESSAGE_LIST_RESP and RejectMessageListTAG.REJECT_MESSAGE_LIST both hold
         * "reject_message_list", so a comparison by value cannot tell them apart.
         */
        static final String REJECT_MESSAGE = "reject_message";
        /**
         * A separate key from TAGRejectCall.REJECT_CALL_NUMBER and TAGCallControlCommand.NUMBER,
         * despite the similar names.
         */
        static final String REJECT_MESSAGE_NUMBER = "reject_message_number";
    }
    /**
     * \if KOR
     * \brief 부재중 전화 요청<br>
     * 설명: 부재중 전화를 요청하는 정보<br>
     * \else ENG
     * \brief Missed Call Request<br>
     * Description: Request Missed Call<br>
     * \endif
     *
     */
    public static final String MISSED_CALL_RQST = "missed_call_request";
    /**
     * \if KOR
     * \brief voice mail 정보 요청<br>
     * \else ENG
     * \brief Voicemail inforamtion request<br>
     * \endif
     *
     */
    public static final String VOICEMAIL_RQST = "voicemail_request";
    /**
     * \if KOR
     * \brief CNAP정보의 응답<br>
     * \else ENG
     * \brief Response of CNAP Information<br>
     * \endif
     *
     */
    public static final String CNAP_RESP = "cnap_response";
    /**
     * \if KOR
     * \brief reject_message_list 정보의 응답<br>
     * \else ENG
     * \brief Response of reject_message_list information.<br>
     * \endif
     *
     */
    public static final String REJECT_MESSAGE_LIST_RESP = "reject_message_list";
    /**
     * \if KOR
     * \brief 거절 메시지 보내기 요청<br>
     * \else ENG
     * \brief Send reject message request<br>
     * \endif
     *
     */
    public static final String SEND_REJECT_MESSAGE_RQST = "send_reject_message_request";
    /**
     * \if KOR
     * \brief call 정보의 응답<br>
     * \else ENG
     * \brief Response of call information.<br>
     * \endif
     *
     */
    public static final String CALL_INFO_RESP = "get_call_info_response";
    /**
     * \if KOR
     * \brief Caller IDrequest, response에 사용되는 식별자.<br>
     * \else ENG
     * \brief identifier used for Caller ID request and response message <br>
     * Describe: Identifier used for request message and response message.<br>
     * \endif
     *
     */
    public static final String CALLER_ID_INFO_RESP = "get_caller_ID_response";
    /**
     * \if KOR
     * \brief Token for general_command의 식별자.<br>
     * \else ENG
     * \brief Token for identification of general_command <br>
     * \endif
     *
     */
    public static final String GENERAL_COMMAND_ID = "general_command_id";
    /**
     * \if KOR
     * \brief Token for Check_contact_name의 식별자.<br>
     * \else ENG
     * \brief Token for Check_contact_name identifier<br>
     * \endif
     *
     */
    public static final String CHECK_CONTACT_NAME = "check_contact_name";


    /**
     * \if KOR
     * \brief identifier를 통해 해당 응답 메시지가 어떤 request에 대한 응답인지 알리는 토큰<br>
     * \else ENG
     * \brief Token containing data which one of the request message is on response for the message.<br>
     * \endif
     *
     */
    public static final String MSG_ID = "identifier";
}

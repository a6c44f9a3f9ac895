// The script API: every command of the app and of the objects it creates is a method that
// hands its arguments to the dispatcher as prompt(id, "Grp.Method\f" + args joined by "\f").
// "Name/n" takes n arguments (missing ones go as undefined; a command without n checks how many
// it got); "Name$" returns text; "Name:Grp" returns a new object of group Grp. Java calls back
// through _Run.

var _map = {};

// Commands by group; Obj holds what every view object answers.
var _cmds = {
	App: "Alert,ShowPopup,Execute,CreateDebug,Debug,SetDebugEnabled,Try,ShowDebug,GetName$,GetAppName$,GetVersion,IsNewVersion,GetCountryCode$,GetLanguageCode$,GetCountry$,GetLanguage$,IsPro,GetPath$,GetAppPath$,GetBuildNum,GetModel$,IsTablet,SetOnError,_Extract,ExtractAssets/3,Exit,Wait,HideKeyboard,Vibrate,GetTop,GetScreenWidth,GetScreenHeight,GetDisplayWidth,GetDisplayHeight,GetScreenDensity,GetOrientation$,SetOrientation,GetDefaultOrientation$,GetRotation,PreventScreenLock,PreventWifiSleep,SetTitle,MakeFolder,GetPrivateFolder$/1,FolderExists,FileExists,IsFolder,GetExternalFolder$,ReadFile$,StopApp,StartService,StopService,GetOptions$,KillApp,GetData$,SetClipboardText,IsBluetoothOn,IsScreenOn,SetScreenBrightness/1,GoToSleep,GetMetadata$/2,SetAlarm/5,GetIPAddress$,GetMacAddress$,StartDebugServer,GetSharedText$/1,GetSharedFiles$,SetSharedApp,TextToSpeech/3,CreateShortcut/3,StartApp,ListFolder$/4,SetData/2,SetOnBroadcast,Broadcast/2,EnableBackKey,SendMail/4,OpenFile,OpenUrl/1,WriteFile/3,DeleteFile,DeleteFolder,RenameFile/2,CopyFile/2,CopyFolder/3,ShowProgressBar/2,UpdateProgressBar/1,HideProgressBar,ShowProgress,HideProgress,LoadText$/3,SaveText/3,LoadNumber/3,LoadBoolean/3,SaveNumber/3,SaveBoolean/3,SetMenu,ShowMenu,AddLayout,RemoveLayout,DestroyLayout,GetLastButton$,GetLastToggle$,GetLastCheckBox$,GetLastImage$,IsLicensed,CreateDialog/2:Dlg,CreateYesNoDialog:Ynd,CreateLayout:Lay,CreateImageButton:Ibn,CreateImage:Img,CreateCameraView/2:Cam,CreateVideoView/3:Vid,CreateTextEdit:Txe,CreateText/3:Txt,CreateButton:Btn,CreateToggle:Tgl,CreateCheckBox:Chk,CreateSpinner:Spn,CreateSeekBar/2:Skb,CreateListDialog:Ldg,CreateListView/3:Lvw,CreateList:Lst,CreateWebServer/2:Wbs,CreateWeb:Web,CreateUSBSerial/4:Usb,CreatePlugin/2:Plg,CreateService/2:Svc,CreateSynth/1:Syn,CreateTabs:Tab,CreateScroller/3:Scr,CreateBluetoothList:Btl,CreateNetClient:Net,CreateMediaPlayer:Aud,CreateSensor:Sns,CreateLocator:Loc,CreateNxtRemote:Nxt,CreateBluetoothSerial/1:Bts,CreateZipUtil/1:Zip,CreateNotification/1:Not,CreateDownloader:Dwn,CreateMediaStore:Med,CreatePlayStore:Ply,CreateIOIO:IOI,CreateSMS:SMS,CreateSmartWatch:SMW,CreateEmail/2:EML,CreateCrypt/1:Crp",
	Aud: "SetName,SetFile,Close,Release,Play,Pause,Stop,IsReady,IsPlaying,IsLooping,SeekTo,GetPosition,GetDuration,SetVolume,SetOnReady,SetOnComplete,SetOnSeekDone",
	Btl: "SetName,SetOnClick",
	Btn: "SetName,SetOnClick,SetTextSize,SetTextColor,SetTextShadow/4,SetText,SetHtml,GetText$,SetFontFile/1",
	Bts: "Connect/2,SetOnConnect,Disconnect,IsConnected,IsEnabled,RequestEnable,IsPaired,Write,SetOnReceive,SetSplitMode,Clear,SetTimeout",
	Cam: "SetName,GetImageWidth,GetImageHeight,GetCameraCount,SetPreviewImage,StartPreview,StopPreview,TakePicture,SetFlash,SetSound,Focus,SetFocusMode/1,GetPictureSizes$,Stream,SetPictureSize/2,MotionMosaic/5,ReportColors/4,AutoCapture/3,SetOnReady,SetOnMotion,SetOnPicture/1",
	Chk: "SetName,SetOnClick,SetTextSize,SetTextColor,SetText,GetText$,GetChecked,SetChecked",
	Crp: "Hash$/2,Encrypt$/2,Decrypt$/2",
	Dlg: "SetName,SetOnClick,Show,Hide,Dismiss,AddLayout,RemoveLayout,SetTitle/1",
	Dwn: "Download/2,IsComplete,GetProgress,GetSize,SetOnComplete/1",
	EML: "Send/5,Receive/3,SetSMTP/2,SetIMAP/2,SetOnStatus,SetOnMessage",
	IAI: "Close,Read,GetReference,GetVoltage",
	IDI: "Close,Read,WatchForValue,SetOnValue",
	IDO: "Close,Write",
	IOI: "Release,SetOnConnect,SetOnError,CheckConnection,IsConnected,CreateDigitalOutput/2:IDO,CreateDigitalInput/2:IDI,CreatePulseInput/3:IPI,CreatePwmOutput/2:IPW,CreateAnalogInput/1:IAI,CreateUart/5:IUA",
	IPI: "Close,GetDuration,GetFrequency",
	IPW: "Close,SetPulseWidth,SetDutyCycle",
	IUA: "Close,Write,SetOnReceive,SetSplitMode,Clear,SetTimeout",
	Ibn: "SetName,SetOnClick,SetTextSize,SetTextColor,SetText",
	Img: "Batch,Batch2,Update,Clear,DrawImage/6,DrawImageMtx/2,SetSize/2,DrawPoint/2,DrawCircle/3,DrawArc/6,DrawLine/4,DrawRect/4,DrawText/3,Rotate/3,Move/2,Scale/2,Skew/2,Transform/9,Reset,SetColor,SetPaintColor,SetPaintStyle,SetTextSize,SetFontFile/1,SetLineWidth,SetName,GetName$,SetOnTouchUp,SetOnTouchMove,SetOnTouchDown,SetOnTouch,SetOnLongTouch,SetTouchable,SetAutoUpdate/1,SetOnLoad/1,SetMaxRate,GetHeight,GetWidth,GetAbsHeight,GetAbsWidth,SetAlpha,LoadImage/4,CopyImage/4,Save/1,SetImage/3,SetOnClick,SetTextColor,SetText,GetText$",
	Inf: "GetName$,GetHandle,GetSize",
	Lay: "SetName,SetTouchable,SetOrientation,AddChild/2,RemoveChild,DestroyChild,ChildToFront,GetChildOrder/1,Animate/2",
	Ldg: "SetName,SetOnClick",
	Loc: "SetName,SetOnChange,Start,Stop,SetRate,GetDistanceTo/2,GetBearingTo/2",
	Lst: "SetName,SetPadding,SetList/3,GetList$,SelectItemByIndex/2,SelectItem/4,ScrollToItem/3,SetTextSize,SetTextMargins,SetOnClick,SetOnLongClick,SetTextColor1,SetTextColor2,SetHiTextColor1,SetHiTextColor2,SetEllipsize1/1,SetEllipsize2/1,SetTextShadow1/4,SetTextShadow2/4,SetDivider/2,SetFontFile/1",
	Lvw: "SetName,SetOnClick",
	Med: "QueryMedia/3,SetOnMediaResult/1,QueryArtists/3,SetOnArtistsResult/1,QueryAlbums/3,SetOnAlbumsResult/1,GetAlbumArt/3,GetSongArt/3",
	Net: "SetName,Connect,SetOnConnect,Disconnect,IsConnected,IsEnabled,SetTimeout,GetBroadcastAddress$,SendText,ReceiveText$,ReceiveFile/2,SendDatagram/4,ReceiveDatagram$/3,DownloadFile,SetOnDownload,SetOnReceive,AutoReceive",
	Not: "Notify,Cancel,SetMessage/3,SetLargeImage/1,SetLights/3",
	Nxt: "Drive/4,SendMail/3,ReadMail$,Connect,SetOnConnect,Disconnect,IsConnected,IsEnabled,IsMotorIdle,RequestEnable,IsPaired,GetCurrentProgram$,StartProgram,StopProgram,Stop,Brake,SetInvert,Beep,SetLampColor,PlaySoundFile,ReadSoundSensor,ReadColorSensor,ToColorName$,ReadLightSensor/2,ReadTouchSensor,ReadDistanceSensor,FileFindFirst:Inf,FileFindNext:Inf",
	Obj: "Release,SetVisibility,GetVisibility$,SetPosition/4,GetPosition,SetSize/2,GetHeight,GetWidth,SetMargins/4,SetPadding,SetBackground,SetBackColor,SetBackGradient/8",
	Plg: "SendImg/4,Send$",
	Ply: "GetBillingInfo/2,Purchase/3,GetPurchases/1",
	SMS: "Send/2,SetOnStatus,SetOnMessage",
	SMW: "GetVersion,ShowLayout/3,ShowMessage,StopApp,Vibrate/3,SetScreenState,SetOnTouch,SetOnSwipe,SetOnStart,SetOnStop,SetOnShow,SetOnHide,SetOnMenu,SetOnBack,ShowImage/3,SetMenu/2,AddLayout,CreateSensor:Sws,CreateLayout/2:Swl,CreateText/4:Swt,CreateImage/6:Swi",
	Scr: "SetName,AddChild,ScrollTo,ScrollBy",
	Skb: "SetName,SetOnClick,GetValue,SetValue,SetRange,SetMaxRate",
	Sns: "GetRoll,GetPitch,GetAzimuth,SetName,SetOnChange,SetMinChange,Start,Stop",
	Spn: "SetName,SetOnClick,SetTextSize,SetTextColor,SetText,GetText$,SetList/3",
	Svc: "SendImg/2,Send",
	Swi: "DrawPoint/2,DrawCircle/3,DrawArc/6,DrawLine/4,DrawRect/4,DrawText/3,Rotate/3,Move/2,Scale/2,SetColor,SetPaintColor,SetPaintStyle,SetTextSize,SetLineWidth,SetName,SetOnTouch,GetImgHeight,GetImgWidth,SetAlpha,SetTouchable,LoadImage/3,CopyImage/3",
	Swl: "SetOrientation,AddChild,RemoveChild",
	Swo: "SetMargins/4,SetPadding/4",
	Sws: "SetOnChange,SetMaxRate,Start,Stop,Calibrate,IsCalibrated,SetName",
	Swt: "SetName,SetTextSize,SetTextColor,SetText,SetHtml,GetText$,GetLineCount,GetMaxLines,GetLineTop,GetLineStart",
	Syn: "PlayTone/2,PlayNote,PlayMidiTune,SetNoteLength,Start,Stop,SetFrequency,SetWaveShape,SetVolume,SetVcaEnabled,SetVcaAttack,SetVcaDecay,SetVcaSustain,SetVcaRelease,SetVca/4,SetVcfEnabled,SetVcfAttack,SetVcfDecay,SetVcfSustain,SetVcfRelease,SetVcfCutoff,SetVcfResonance,SetVcfDepth,SetVcf/7,SetPhaserEnabled,SetPhaserDryWet,SetPhaserRate,SetPhaserRange,SetPhaserFeedback,SetPhaser/4,SetDelayEnabled,SetDelay,SetFeedback",
	Tab: "SetName,AddTab,SetOnCreate,SetOnClick,GetTab:Lay",
	Tgl: "SetName,SetOnClick,SetTextSize,SetTextColor,SetText,GetText$,GetChecked,SetChecked",
	Txe: "SetName,SetTextSize,SetTextColor,SetText,SetHtml,SetHint,InsertText/2,ReplaceText/3,GetText$,GetLineTop,GetLineStart,SetCursorPos,GetCursorPos,GetCursorLine,Undo,Redo,ClearHistory,SetOnChange,GetLineCount,GetMaxLines",
	Txt: "SetName,SetTextSize,SetTextColor,SetTextShadow/4,SetText,SetHtml,GetText$,GetLineCount,GetMaxLines,GetLineTop,GetLineStart,SetEllipsize/1,SetFontFile/1,SetOnTouchUp,SetOnTouchMove,SetOnTouchDown,SetOnTouch,SetOnLongTouch,SetTouchable",
	Usb: "Start,Stop,Write,SetOnReceive",
	Vid: "SetFile,Play,Pause,Stop,IsReady,IsPlaying,SeekTo,GetPosition,GetDuration,SetOnReady,SetOnComplete,SetOnError",
	Wbs: "Start,SetFolder/1,SetResponse,AddServlet/2,SendText/2,GetWebSockClients$",
	Web: "SetName,Back,Forward,SetOnProgress,Execute,LoadHtml,LoadUrl",
	Ynd: "SetName,SetOnClick",
	Zip: "Open/1,Close,List$/1,Extract/2,AddFile/2,AddText/2,CreateKey/4,CreateDebugKey/1,Create/1,Sign/4,UpdateManifest/6"
};

// Java calls these: _Run with a script call, _Call with an object's id, a function and an
// array of its arguments.
function _Run(js) { return eval(js); }
function _Call(id, func, args) { return func.apply(_map[id] || this, args); }

function _Arg(a) {
	if (a === null) return "null";
	if (typeof a === "object" && a.id !== undefined) return a.id;
	return String(a);
}

function _Res(r, grp, text) {
	if (r === null || r === undefined) return r;
	r = String(r);
	if (grp) return _Make(grp, r);
	if (text) return r;
	if (r === "true") return true;
	if (r === "false") return false;
	if (r.indexOf("_v=") === 0) { var _v; eval(r); return _v; }
	if (r !== "" && !isNaN(r)) return Number(r);
	return r;
}

// Arguments that Java decodes (ScriptFileUtils.decodeText): text that may hold the separators;
// a missing one is empty.
var _encoded = { "App.WriteFile": [1], "App.SendMail": [1, 2, 3] };

// Commands whose parameters after the first go on as pairs of their type and value.
var _typed = { "Plg.Send": 1, "Svc.Send": 1 };

function _Cmd(id, grp, name, count, made, args, text) {
	var s = grp + "." + name, enc = _encoded[s] || [];
	if (_typed[s]) {
		for (var t = [args[0]], j = 1; j < args.length; j++) t.push(typeof args[j], args[j]);
		args = t;
	}
	// at least one argument: commands that read theirs after "\f" then find undefined
	for (var i = 0; i < Math.max(count, args.length, 1); i++)
		s += "\f" + (enc.indexOf(i) < 0 ? _Arg(args[i]) : args[i] === undefined ? "" : encodeURIComponent(_Arg(args[i])));
	return _Res(prompt(id, s), made, text);
}

function _Bind(target, id, grp) {
	var names = _cmds[grp].split(",");
	for (var i = 0; i < names.length; i++) {
		var n = names[i].split(":"), m = n[0].split("/");
		(function(name, count, made, text) {
			target[name] = function() { return _Cmd(this.id, grp, name, count, made, arguments, text); };
		})(m[0].replace("$", ""), Number(m[1] || 0), n[1], m[0].indexOf("$") > 0);
	}
	target.id = id;
	return target;
}

function _Make(grp, id) {
	if (id === "" || id === "null") return null;
	var obj = _Bind({}, id, "Obj");
	_Bind(obj, id, grp);
	obj._grp = grp;
	_map[id] = obj;
	return obj;
}

var app = _Bind({}, "@", "App");

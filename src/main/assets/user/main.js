// The app's own script, run when the launcher opens: it lists the user's apps
// (/sdcard/<app name>/<prog>/<prog>.js), runs the one picked, and serves the IDE (OnIDE).
var lst, path = app.GetPath(), samples = app.GetPrivateFolder("samples");

function OnStart()
{
	var lay = app.CreateLayout("linear", "VCenter,FillXY");
	lst = app.CreateList("", 0.9, 0.8);
	lst.SetOnClick("Run");
	lay.AddChild(lst);
	app.AddLayout(lay);
	ShowApps();

	app.ExtractAssets("samples", samples, true);
	app.SaveText("_Samples", app.ListFolder(samples, ".js", 0, "sort").replace(/\.js/g, ""), "spremote");
	app.StartDebugServer();
}

function ShowApps()
{
	var apps = [], names = String(app.ListFolder(path, "", 0, "sort")).split(",");
	for (var i = 0; i < names.length; i++)
		if (app.FileExists(path + "/" + names[i] + "/" + names[i] + ".js")) apps.push(names[i]);
	lst.SetList(apps.join(","), ",");
}

function Run(prog)
{
	app.StartApp(path + "/" + prog + "/" + prog + ".js", "");
}

function OnIDE(cmd, arg)
{
	if (cmd == "refresh") ShowApps();
	else if (cmd == "run") Run(arg);
	else if (cmd == "demo") {
		app.WriteFile(samples + "/~Demo.js", arg, "");
		app.StartApp(samples + "/~Demo.js", "");
	}
	else if (cmd == "sample") app.StartApp(samples + "/" + arg + ".js", "");
}

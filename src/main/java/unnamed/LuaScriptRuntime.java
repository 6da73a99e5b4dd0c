/*
 * Compiles one Lua file with LuaJ and runs it with standard globals plus the cgate library.
 * Whatever it prints is captured as a UTF-8 string. The constructor compiles and prepares
 * everything, execute runs the chunk and stores the text, and getOutput returns it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.io.StringReader;

import lombok.SneakyThrows;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaClosure;
import org.luaj.vm2.Prototype;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.jse.JsePlatform;

public final class LuaScriptRuntime implements Runnable
{
    private Globals globals = null;
    private Prototype prototype = null;
    private ByteArrayOutputStream outputBuffer;
    String output;

    @SneakyThrows
    public LuaScriptRuntime(String dir, String sourceFile)
    {
        File file = new File(dir + "/" + sourceFile);
        FileInputStream fileStream = new FileInputStream(file);
        // Because compilation happens here, a missing file or syntax error surfaces at
        // construction; SneakyThrows rethrows the checked exception undeclared.
        prototype = LuaC.instance.compile(fileStream, "");
        globals = JsePlatform.standardGlobals();

        outputBuffer = new ByteArrayOutputStream();
        // STDOUT is redirected before anything runs, so Lua print output lands in the buffer.
        globals.STDOUT = new PrintStream(outputBuffer);

        // Points require at the script's directory; for example, dir lua gives the search path
        // lua/?.lua.
        globals.load(new StringReader("package.path = '" + dir + "/?.lua;'"), "initAndroidPath").call();
        globals.load(new CGateLuaLibrary());
    }

    public final String getOutput()
    {
        return output;
    }

    @SneakyThrows
    public final void execute()
    {
        if (prototype == null)
        {
            throw new NullPointerException("prototype is null.");
        }
        if (globals == null)
        {
            throw new NullPointerException("globals is null.");
        }
        LuaClosure func;
        func = new LuaClosure(prototype, globals);
        func.call();
        // The buffer is read only after the call returns, so a script that throws leaves output
        // null.
        output = outputBuffer.toString("UTF-8");
    }

    @Override
    public final void run()
    {
        try
        {
            execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

package benchmarks.benchmark3.a;

import benchmarks.KillThread;
import benchmarks.NoAliasBinaryTree;
import benchmarks.benchmark1.d.Kill;

import sessionj.runtime.SJProtocol;
import sessionj.runtime.net.SJAbstractSocket;
import sessionj.runtime.net.SJRuntime;
import sessionj.runtime.net.SJServerSocket;
import sessionj.runtime.net.SJServerSocketImpl;
import sessionj.runtime.net.SJSocket;

public class Carol {
  private final SJProtocol p_alice = new SJProtocol(
      "H4sIAAAAAAAAAFvzloG1uIhBozi1uDgzPy9Lr6SyILVYD8SFsIK9PPPKMzJzUkOA3PhkBghgZGJg\n" +
          "qChiUMWjzSc/vwCih9nl5KIZmre2MTEw+jCwJOWnVJYwaPjAtOqDNejDteoHewVDpEC6rSvwOw5J\n" +
          "KbLjgBaxJgNdnVLIUMfABDRDGc0MEJmflJWaXAIyBaL94vp5+Zyqv7dC/CZakJ9TmZ6TXwLVAVHj\n" +
          "qLo91OfFfnmIGmksavzBpsYn/zGTkb3k+ISTGeQYjoL84swSoP0lDBI+ME36pSWZOfoBUBnrioKC\n" +
          "igICcRGUmpyaWYY1LkzxaPMFshPTU53zc3NL8zKTE0vgQbbS6TCjD/e+++Ag486FqANJlTCIIhwK\n" +
          "iRhIfIBClLmgohh/7Aen5qVguhKklwviSxm0oAvISUxO9cjPSUktik9e/vhUjat3ZwckxeQl5gKd\n" +
          "I+STlViWqJ+TmJeuH1xSlJmXDgyxEgaZpNS85IzcxKLsYj2/fMeczMRip8y8xKLKkKLUVJB9ggD6\n" +
          "p5Jv4wIAAA==");

  private final SJProtocol p_bob = new SJProtocol(
      "H4sIAAAAAAAAAIWRzS8DQRjGp6qJ6kUkTSQqDlIqke6Ji1OLxMei0To30+lkO7U7s3YGrYgz/4GT\n" +
          "g4uQJk64cXDixtHFgYOLv4CDnZ1+UM3aw+advO9vnmeet/YBQtwBYxxzThgtJ0XVxjwpj6rKLmbT\n" +
          "2CA0557yCKgv0AVAxQGjPtQPKN6HzicStV0FJfykVKtdK6CDECoRsyhAQm/gmgdpTVz7hU+7SiNt\n" +
          "SvLPCmWMhNRSIo8Xxywc/7xU3qI2M6uGyUSdUDOp+PW6/n47rGYGO8yserfm0ddUbOgp9RYOSss9\n" +
          "NuNEuPoCDOgNSNsSxNQy9c50xbYr3D+TNYww2cad8p/0wZbdGhp4hlnWFiUIimauZ+m7gB65efFy\n" +
          "jVhqTrYEiLZ8qkxVlJtgH3TZFfsfpwt0x11SR6dxH0xnzFZMcPb+5Gj8+cpz1l1gxapUDrb0ZRH2\n" +
          "EvO7MItp8a8JyfaqR8TaVpgxIcLzzCxiJ49OXx/25pYOD5QJCi03l369DLehZkJqaFnhEGq4mxMg\n" +
          "VsAUlSzobPDkCkuZBPI0odCp5hyMpV70G09ionlfAwAA");

  public static final String jlc$CompilerVersion$jl = "2.3.0";
  
  public static final long jlc$SourceLastModified$jl = 1238673433184L;
  
  public static final String jlc$ClassType$jl = "H4sIAAAAAAAAAJVYfWwcxRWfvTufv47GZ5yPxnZMEruxS3ymLaAWI6hjYmJzwcZnUuIGXeZ25+7W\n" +
      "2dvd7syd1xFCBCSS0qoCQvhSC1JVqQJFahsE/aNVWgloSz9UNZUCqgT9gwqQWhD8Q6OWVn0zs3u3\n" +
      "t3dZVEu7np15b+a9N7/3mzd39n3UQR2UoYRS3TLXMmzDJlS8rcIaURnN5BaWsEOJNmtgSldgIK8e\n" +
      "/a9+6Cfp+w/EkLKK+k1rxtAxXSk7VrVUXinr1HXQVbZlbJQMi3kztsxxw+5P1n9/cmEwjjatok26\n" +
      "mWOY6eqsZTLislWUqpBKgTh0RtOItorSJiFajjg6NvTjIGiZsDDVSyZmVYfQZUIto8YF+2nVJo5Y\n" +
      "0+/MopRqmZQ5VZVZDmWoL7uGa3iqynRjKqtTNp1FyaJODI1+A92LYlnUUTRwCQS3ZH0vpsSMU3O8\n" +
      "H8R7dDDTKWKV+CqJY7qpMTQS1qh7PHobCIBqZ4WwslVfKmFi6ED90iQDm6WpHHN0swSiHVYVVmFo\n" +
      "+2UnBaEuG6vHcInkGdoWlluSQyDVLcLCVRjaHBYTM8GebQ/tWWC3FpOp/zy09M+rYMfBZo2oBrc/\n" +
      "CUo7QkrLpEgcYqpEKl6qZh6bP1wdiiEEwptDwlJmZuynd2bf+8WIlBlsI7MosJhXP7l+aPjCzN+6\n" +
      "49yMLtuiOodCk+diV5e8kWnXBnRvqc/IBzP+4C+Xf3X4vufJ32Ooax4lVcuoVsx51E1MbdZrd0I7\n" +
      "q5tE9i4Wi5SweZQwRFfSEt8QjqJuEB6ODmjbmJVF27URQp3wKPA8jORfL38x1DWLHcvI0DWGPs8I\n" +
      "ZfQIddQjBYhauYKdY7TR/NIRfMQXdvm8n1lXFHBpKJxeBmDxgGVoxMmrP3z7t/fsv+2bp+RmcYB5\n" +
      "FjE03Fgk01gkgzNiEaQoYvYrORhlsGYcB2/wJHFPXBh+6tf4exB6CAHVjxPhobKe4G9Q+mIkh8w2\n" +
      "MnAeWhgAklcH7ntv+9N/fu7VGIq35ZFsvXPOcirY4FDwE6ffWy48AggaDeO43dofPHTwhYu/e3O8\n" +
      "gWiGRlsSrVWTJ8qucPQdSyUaEFFj+if+deDD0x1feTGGEpB9wD8MA2ogmXeE12hKmGmffLgv8Szq\n" +
      "LbY43sMgQOsBh/k7JdqbYCu64IFEQkMe5LbyFx9M81e/BBFs10DIB0Ftlx5IXvP6z3tfFUHxWXBT\n" +
      "gC5zhMmcSjcgsuIQAv1vPrl0+sz7J78ehyy2bQkLhpJ2tWDoqgsqW5vTkHugcWT949x033cm6UsC\n" +
      "Bd16pVJluGAQoG1sGNY60fJM8FY6wJGCmiBYqQJQHLBl3oCJZDhspQYIbkMimW0Djz0+8d3XOc3Y\n" +
      "Il5bmgAcZrIlR68AUdQ8Jntkxw/eeeHt5QEJGEn3u1sYN6gjKV9EvNfmEdgZtYKQfuXqnWfvXX6r\n" +
      "IKmwvzli+81q5bpn3yATX02pbXI7DoeSK/waU/h7osVH/n0l89KbxzGz31WJzclQWDnMwzDQ2Fng\n" +
      "vmNyj1ITubsXjp7aJTZXzsYVJuV61wd73PqyMdEdgzmvjeSGOX72Qg4xC0i4kUJHv/XGHQfv+tqU\n" +
      "jMUXIqe4HQKhiXka+mfmzZvPb75oxnjWJOlaPVhZsIkxNJ71p/Q2j3/KVm4hJ4f8o3HvpzvQWFi/\n" +
      "5+MT5/54JgULr6JOnc7pJjY4tOntks3aHJuhKY6fv/OZS39gb4ltbtAHN3/IbaX/QzjAbF++WEsn\n" +
      "f/xsJYY6V1GfKH2wyQ5ho8rTdBWKFzrrdWbRFU3jzYWIPHWn6/Q4FEZ7YNkwcSUC0U5wad7uklxl\n" +
      "u4pi89Y+IT0i3rskrGIM5uHxYqjTdvQa5uUgNPNQ+HnVFiB4sL4dTtVkeoXwKtUDkCA4RYDxVoDe\n" +
      "eGjn6psMKvPmehnObpnfHl8qEm5jEWpZy7KlTvyW177/5MRfXpLZWLC0Db7sjW70sgFsBZfllKuC\n" +
      "PZo/x+5I0En1P/3oGat77N8vcqs9orE/xetlopI6qzV7fV2E2kFoQzE5awFBm7oqinA5x3P7Xlay\n" +
      "fWe/KlzorUi5laY9zwr+iwpqDiqsVpO47pLt0TVs/FCgfvGSaR+gxdnghxCXWRGSN9QhdqgNxHh7\n" +
      "P3/NAbQ67HzBKvCvAwHkHAZr90RZu4+U9JYd5CH8XIRWQGmsT31+7/jZ476TPED8/6Lv7ILfWPRG\n" +
      "lqFDeCheQmmnZHvUYHvJxIgHe/hy1bw4aE7e9VHqQfzK3f76Uwx1M8ueNEiNGG0Ox8lILB4Ud5oG\n" +
      "BcVzN0/s2dv7LlQ/lyns0l7nMoELnFkHi6j48P9d8Y2EfA3bk64N3hEv67+JCWqSbNZyVWtWmm7m\n" +
      "sB6n2VARtMF61cWfPfCc8sBwqm3V1R6Ko1AlUXH7jT69Wy9oojiXeDoXH/0o9rMto6LeTBQw9ePZ\n" +
      "fLNtvbg23UeFnT11rz4Lz0iEV35W9jUKCnl5bVt53MRf1FWQgPF6VGKOQmImDWKW5GVqkr+c1sKi\n" +
      "tZ6ZNSyT8OrRH5PVjG5l6j8ewKDb1r6ytE+sFciu0G4gP8OiBvn3CeAWlZvTJkryZHUj95t/Xitm\n" +
      "gmtiogLnv5C42qODDHTWLF0Tct8Ol2FOS2HmuJzsxDWPHxDbWn6fkb8iqLsuHB1/2U6/JoHk3/Q7\n" +
      "4bpdrBpG8FQPtJO2Q4q6MLbTP+P5v9MMbb3MjZMhBQsbH5WijzO0ua0oQz2Nj6DGU8ERMfC0QNZJ\n" +
      "V/kfKiYhOtcSAAA=";

  public static void main(String[] args) throws Exception {
    int port = Integer.parseInt(args[0]);
    new Carol(port);
  }

  private class ServerThread extends Thread {
    private int port;

    public static final String jlc$CompilerVersion$jl = "2.3.0";
    
    public static final long jlc$SourceLastModified$jl = 1238673433184L;
    
    public static final String jlc$ClassType$jl = "H4sIAAAAAAAAAJVXXWxURRSe3W23f6vtlvIT+kspgQrdGkWjNgabBkJhkdotREpJmb13tnvbu/de\n" +
        "Z+ZuF0IIaCLIg4kB/IvKi4nR8KAQ9cWoieC/McEEfIEXjJIoRl+UGDSembn7d3dbI8mdzs6cM2fO\n" +
        "Od/55nD2JqplFMUYYcywrdkYP+AQJkc7OUs0zmKJbWOYMqKPmJixCdiY1vb/Y+x+J/rk1iAKTKJW\n" +
        "yx42Dcwm0tR2Z9ITaYPlKOpxbPPAjGlz78SKMx5afXv+62Pb2kOoeRI1G1aCY25oI7bFSY5PokiG\n" +
        "ZJKEsmFdJ/okilqE6AlCDWwaB0HQtsAwM2YszF1K2DhhtpkVgq3MdQiVNvOLcRTRbItx6mrcpoyj\n" +
        "lvgszuJBlxvmYNxgfCiOwimDmDp7Ah1GwTiqTZl4BgSXxfNeDMoTB7eIdRBvNOCaNIU1klepmTMs\n" +
        "naNuv0bB477tIACqdRnC03bBVI2FYQG1qiuZ2JoZTHBqWDMgWmu7YIWjlQseCkL1Dtbm8AyZ5miF\n" +
        "X25MbYFUgwyLUOFoqV9MngQ5W+nLWUm2doYjf58Y+7MHMg531olmivuHQanLpzROUoQSSyNK8ZYb\n" +
        "OzW6x+0IIgTCS33CSmZ4zfu74jc+6lYy7VVkdkosTmu37+/ovDT8Q0NIXKPesZkhoFDmuczqmLcz\n" +
        "lHMA3csKJ4rNWH7z4/FP9xx5i/wcRPWjKKzZppuxRlEDsfQRb14H87hhEbW6M5VihI+iGlMuhW35\n" +
        "G8KRMkwiwlELcwfztJznHIRQA3zgFXKR+tclBo7qRzC1zRib5eguThhnU4xqU0mIWjqD6RwrTu+d\n" +
        "wlN54Zw49875QABc6vCXlwlY3GqbOqHT2hvXvzy0efszx1WyBMC8G4G5opFY0UgMx6SRPqiwLMAk\n" +
        "TQnWUSAgTS0RyFSRG6YUHxAVkzt6qfOlz/CrkAeIBzMOEuluYL5GjKB0z6KEMlIsx1GYYUDLtNZ2\n" +
        "5MbKl79782IQhaqSSrywuMWmGWwKXOSrqNUz598BOPX5QV3N9q8ndpy//NXVdUV4c9RXUXWVmqJq\n" +
        "ev2poLZGdGCl4vEv/LX1t5O1D74bRDVQikBGHAOEoLK7/DbKqmcoz0TCl1AcNaUqHG/kEKD5EofF\n" +
        "GJHzZg9/IfjWePjrFYPYjIqhVSEK0tXm80Hy3K2nwndf+aDpogxKnhKbS7gzQbgqsGgRIhOUEFi/\n" +
        "+uLYydM3j+0F4znHUbDgKOy4SdPQcqCyvLwmhQe6QNYv54Zanh1g70kUNBiZjMtx0iTA4dg07Xmi\n" +
        "T3NJYtESwpQ8BcGKJIHvgDqnTThIhcMJZAHBVRgltqLt1PP9r1wRnOPIeC0rA7Cf1saokQHWyHq0\n" +
        "9lzX6z+evz7epgCjuH91Bf2W6ij+lxFvckQEVi1mQUpfWL/q7OHxa0nFi63lEdtsuZn7znxP+h+J\n" +
        "aFUKPQQvVE76tSYgxv6Cj0j6iORNOoWrbcXsAdnNqTxE+hP7tu0/3isTqKIiFAbUmRtLV3JVwrdh\n" +
        "0frfIh7bYnkYh/44eu7b05EgCk6iOoNtMSxsiuyzR1XBV3lmfEcc/HDXa7e+4ddkJIoVJi7Wkauk\n" +
        "y924pPgfuJyNht8+kwmiuknUIlsFbPHd2HQFkifhsWcj3mIc3VG2X/5wq1dqqMAgHX5AlJj113Yx\n" +
        "ezAX0mJe7yvnRviWwNfjlXOPr5wDAUdMHpYK3XLsLRRfnUONLBbdFbxSNpUFMiAJAAWknU0KLqgI\n" +
        "l40eVCChnQv1BhKpxx7/PfI0vrAv6OFqEGrda+AqsTGwKDZ2yPaomJ1QYlP/2g1NPwF3LvAsRL3F\n" +
        "cQK9oDWRj518L/D/fi+6fY767xPNtj8WShufB2XWVKIrur5ypaHy9DbS8ovKiLWXcbZI8lovyWur\n" +
        "ceZ7Nhpb0v/ZzFEgCpraXuzxEKc6pQbh6GMklKnUREtY8PdYgcZH7UrUaf9dIfdGKErtkTUI2U1v\n" +
        "+Z+jfNv8AdVsnZTJEQAA";

    public ServerThread(int port) {
      this.port = port;
    }

    @Override
    public void run() {
      SJServerSocket ss = null;
      try {
        boolean running = true;
        ss = SJServerSocketImpl.create(p_bob, port);
        // closes the server socket when signalled on port + 2
        new KillThread(port + Kill.KILL_PORT_ADJUST, ss.getCloser()).start();
        int count = 0;
        while (running) {
          SJAbstractSocket bob = null;
          SJAbstractSocket alice = null;
          try {
            bob = ss.accept();
            // the delegated session follows Alice's protocol
            alice = SJRuntime.receive(bob,
                "" +
                    "" +
                    "" +
                    "" +
                    "" +
                    "" +
                    "" +
                    "");

            while (SJRuntime.insync(alice)) {
              NoAliasBinaryTree t = (NoAliasBinaryTree) SJRuntime.receive(alice);
              t.inc();
              SJRuntime.pass(alice, t);
            }

            SJAbstractSocket bob2 = null;
            SJAbstractSocket alice2 = null;
            try {
              bob2 = ss.accept();
              alice2 = SJRuntime.receive(bob2,
                  "" +
                      "" +
                      "" +
                      "" +
                      "" +
                      "" +
                      "" +
                      "");

              while (SJRuntime.insync(alice2)) {
                NoAliasBinaryTree t = (NoAliasBinaryTree) SJRuntime.receive(alice2);
                t.inc();
                SJRuntime.pass(alice2, t);
              }

            } finally {
              SJRuntime.close(new SJSocket[]{bob2, alice2});
            }
          } catch (Exception e) {
            running = false;
          } finally {
            SJRuntime.close(new SJSocket[]{bob, alice});
          }

          count++;
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      } finally {
        if (ss != null) {
          ss.close();
        }
      }

    }
  }

  public Carol(int port) throws Exception {
    new ServerThread(port).start();
  }
}
